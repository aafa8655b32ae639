/*
 * Holds no fields; posting an instance is the entire signal.
 */
package com.bravimex.cubes.eventbus;

public class LoadFolioThemesEventBus {
    public LoadFolioThemesEventBus() {
    }
}
