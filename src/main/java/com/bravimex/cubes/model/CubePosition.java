/*
 * Holds a cube's x and y offsets; copy() gives each cube its own independent position object.
 */
package com.bravimex.cubes.model;

public class CubePosition {
    public float offsetX;
    public float offsetY;

    public CubePosition(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public CubePosition copy() {
        return new CubePosition(offsetX, offsetY);
    }
}
