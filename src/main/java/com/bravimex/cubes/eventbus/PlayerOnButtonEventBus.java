/*
 * Event object carrying an integer action code; setAction overwrites it and returns the same
 * instance for chaining.
 */
package com.bravimex.cubes.eventbus;

public class PlayerOnButtonEventBus {

    private int action;

    public PlayerOnButtonEventBus(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public PlayerOnButtonEventBus setAction(int action) {
        this.action = action;
        return this;
    }
}
