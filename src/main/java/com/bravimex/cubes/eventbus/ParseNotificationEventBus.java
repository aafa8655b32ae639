/*
 * Event object carrying a package name, set once at construction and exposed read-only.
 */
package com.bravimex.cubes.eventbus;

public class ParseNotificationEventBus {

    private String packageName;

    public ParseNotificationEventBus(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
