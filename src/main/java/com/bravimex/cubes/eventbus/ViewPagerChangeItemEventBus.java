/*
 * Event object carrying an integer position; the field is package-private, so classes in this
 * package can also read it directly.
 */
package com.bravimex.cubes.eventbus;

public class ViewPagerChangeItemEventBus {

    int pos;

    public ViewPagerChangeItemEventBus (int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return pos;
    }

    public ViewPagerChangeItemEventBus setPos(int pos) {
        this.pos = pos;
        return this;
    }
}
