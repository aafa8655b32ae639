/*
 * Holds permission name strings: the app's own C2D message permission and an external hall-change
 * permission.
 */
package com.bravimex.cubes;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.bravimex.cubes.permission.C2D_MESSAGE";
        public static final String HALL_CHANGE = "com.tinno.leather.permission.HALL_CHANGE";
    }
}
