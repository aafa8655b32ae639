/*
 * Routes exceptions through one shared instance to whichever ITracking callback was set last, and
 * drops them when none is set.
 */
package com.telmera.foliolibrary.manager.tracking;

public class TrackingBridge {

    private ITracking mCallback;

    private static TrackingBridge mInstance = null;

    private TrackingBridge(){

    }

    /**
     * Creates the bridge on the first call and keeps it in the static field, so every later call
     * returns the same bridge and its callback.
     */
    public static TrackingBridge getInstance(){
        if (mInstance == null){
            mInstance = new TrackingBridge();
        }
        return mInstance;
    }

    public void setCallback(ITracking mCallback) {
        this.mCallback = mCallback;
    }

    public void logException(Exception e){
        if (mCallback != null){
            mCallback.logException(e);
        }
    }

}
