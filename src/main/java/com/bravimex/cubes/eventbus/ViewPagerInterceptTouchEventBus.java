/*
 * Event object carrying a swipe flag; setSwipe updates it in place and returns the instance, so
 * one object can be reused and chained.
 */
package com.bravimex.cubes.eventbus;

public class ViewPagerInterceptTouchEventBus {

    private boolean isSwipe;

    public ViewPagerInterceptTouchEventBus(boolean isSwipe) {
        this.isSwipe = isSwipe;
    }

    public boolean isSwipe() {
        return isSwipe;
    }

    public ViewPagerInterceptTouchEventBus setSwipe(boolean swipe) {
        isSwipe = swipe;
        return this;
    }
}
