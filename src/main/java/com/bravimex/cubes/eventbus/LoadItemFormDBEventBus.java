/*
 * Field-less event; receivers react purely to its type.
 */
package com.bravimex.cubes.eventbus;

public class LoadItemFormDBEventBus {
    public LoadItemFormDBEventBus() {
    }
}
