package com.telmera.foliolibrary.manager;

import android.content.Context;
import android.telecom.TelecomManager;

import com.telmera.foliolibrary.manager.tracking.TrackingBridge;

/**
 * Answers and ends the phone's calls through the telecom service.
 */
public class TelephonyReflect {

    private static TelephonyReflect mInstance;

    private TelecomManager mTelecomManager;

    private TelephonyReflect(Context context) {
        mTelecomManager = (TelecomManager) context.getApplicationContext().getSystemService(Context.TELECOM_SERVICE);
    }

    public static TelephonyReflect getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TelephonyReflect(context);
        }
        return mInstance;
    }

    public void endCall() {
        try {
            mTelecomManager.endCall();
        } catch (SecurityException e) {
            TrackingBridge.getInstance().logException(e);
        }
    }

    public void answerRingingCall() {
        try {
            mTelecomManager.acceptRingingCall();
        } catch (SecurityException e) {
            TrackingBridge.getInstance().logException(e);
        }
    }
}
