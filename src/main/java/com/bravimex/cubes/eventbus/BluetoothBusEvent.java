package com.bravimex.cubes.eventbus;

public class BluetoothBusEvent {

    private int status;

    public BluetoothBusEvent(int status) {
        this.status = status;
    }

    /**
     * Returns the int state, not a boolean, despite its name.
     */
    public int isStatus() {
        return status;
    }

    public BluetoothBusEvent setStatus(int status) {
        this.status = status;
        return this;
    }
}
