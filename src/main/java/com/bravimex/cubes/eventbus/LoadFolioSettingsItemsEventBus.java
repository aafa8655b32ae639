/*
 * Empty event whose class alone tells subscribers what happened.
 */
package com.bravimex.cubes.eventbus;

public class LoadFolioSettingsItemsEventBus {
    public LoadFolioSettingsItemsEventBus() {
    }
}
