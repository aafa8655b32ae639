/*
 * Carries no data; the event's type alone is its whole message.
 */
package com.bravimex.cubes.eventbus;

public class LoadFolioItemsEventBus {
    public LoadFolioItemsEventBus() {
    }
}
