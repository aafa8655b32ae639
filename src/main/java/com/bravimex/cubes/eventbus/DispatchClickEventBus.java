/*
 * Event object with one click flag, set only by the constructor and read through isClick.
 */
package com.bravimex.cubes.eventbus;

public class DispatchClickEventBus {

    private boolean isClick = false;

    public DispatchClickEventBus(boolean isClick) {
        this.isClick = isClick;
    }

    public boolean isClick() {
        return isClick;
    }
}
