package com.telmera.utils;

public class StringUtils {

    /**
     * "janv." gives "Janv."; null and "" are returned as they are.
     */
    public static String capitaliseFirstLetter(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }
}
