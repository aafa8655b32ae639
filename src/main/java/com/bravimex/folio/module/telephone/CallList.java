package com.bravimex.folio.module.telephone;

import android.content.Context;

import com.telmera.foliolibrary.manager.TelephonyReflect;

/**
 * The phone's calls, as the panel acts on them.
 */
public class CallList {

    private static CallList mInstance;

    private Context mContext;

    private CallList(Context context) {
        mContext = context.getApplicationContext();
    }

    public static CallList getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CallList(context);
        }
        return mInstance;
    }

    public void answerIncomingCall() {
        TelephonyReflect.getInstance(mContext).answerRingingCall();
    }
}
