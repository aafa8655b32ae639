/*
 * Event object whose status flag is set only through the constructor.
 */
package com.bravimex.cubes.eventbus;

public class InitializeNotificationsEventBus {
    private boolean status;

    public InitializeNotificationsEventBus(boolean status) {
        this.status = status;
    }
}
