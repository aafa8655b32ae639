package com.telmera.wikotracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service behind the tracking library, which is not rebuilt here:
 * events, user properties and exceptions are written to the log, and only while tracking is
 * enabled (the user's consent, see CubesApplication).
 */
public class TrackingUtils {

    private static final String TAG = "TrackingUtils";

    private static TrackingUtils mInstance;

    private Context mContext;
    private boolean mDebugMode;
    private boolean mEnabled;

    public static TrackingUtils getInstance() {
        if (mInstance == null) {
            mInstance = new TrackingUtils();
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public void setFirebaseHasEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (mEnabled) {
            Log.i(TAG, "event " + name + " " + params + (mDebugMode ? " (debug)" : ""));
        }
    }

    public void setUserProperty(String name, String value) {
        if (mEnabled) {
            Log.i(TAG, "user property " + name + "=" + value);
        }
    }

    public void logException(Exception e) {
        if (mEnabled) {
            Log.w(TAG, "exception in " + (mContext != null ? mContext.getPackageName() : "?"), e);
        }
    }
}
