/*
 * Event object carrying an integer Bluetooth status; setStatus overwrites it and returns the same
 * instance for chaining.
 */
package com.bravimex.cubes.eventbus;

public class BluetoothBusEvent {

    private int status;

    public BluetoothBusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public BluetoothBusEvent setStatus(int status) {
        this.status = status;
        return this;
    }
}
