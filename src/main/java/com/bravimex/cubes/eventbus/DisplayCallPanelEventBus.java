/*
 * Event object with a single display flag; setDisplay changes it in place and returns the same
 * instance so calls chain.
 */
package com.bravimex.cubes.eventbus;

public class DisplayCallPanelEventBus {

    private boolean display;

    public DisplayCallPanelEventBus (boolean display) {
        this.display = display;
    }

    public boolean isDisplay() {
        return display;
    }

    public DisplayCallPanelEventBus setDisplay(boolean display) {
        this.display = display;
        return this;
    }
}
