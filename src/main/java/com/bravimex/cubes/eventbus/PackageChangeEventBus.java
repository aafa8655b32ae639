/*
 * Has no state; its type is the only information delivered.
 */
package com.bravimex.cubes.eventbus;

public class PackageChangeEventBus {
    public PackageChangeEventBus() {
    }
}
