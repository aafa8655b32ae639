package com.telmera.utils;

import android.util.Log;

/**
 * Logging front for the libraries and the app. Debug and info lines are written only while the
 * debug flag is set; errors are always written.
 */
public class LogUtil {

    private static boolean sDebug = false;

    public static void setBuildConfigDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
