/*
 * Keeps one shared FullScreen reference in a lazily created singleton, so one part of the app can
 * store the full-screen view and others can fetch it later.
 */
package com.bravimex.cubes.helper;

import com.bravimex.cubes.view.UIFullScreen.FullScreen;

public class FolioWindowManagerHelper {

    private static FolioWindowManagerHelper mInstance;

    private FullScreen fullScreen;


    public static FolioWindowManagerHelper getInstance() {
        if (mInstance == null) {
            mInstance = new FolioWindowManagerHelper();
        }

        return mInstance;
    }

    private FolioWindowManagerHelper() {

    }

    public FullScreen getFullScreen() {
        return fullScreen;
    }

    public FolioWindowManagerHelper setFullScreen(FullScreen fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }
}
