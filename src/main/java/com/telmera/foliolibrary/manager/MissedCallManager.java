package com.telmera.foliolibrary.manager;

import android.content.Context;
import android.provider.CallLog;

/**
 * Counts the new missed calls in the call log and, while open, tells its callback each time the
 * call log changes.
 */
public class MissedCallManager extends ContentCounter {

    private static MissedCallManager mInstance;

    private IMissedCallback mCallback;

    private MissedCallManager(Context context) {
        super(context, CallLog.Calls.CONTENT_URI);
    }

    public static MissedCallManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MissedCallManager(context);
        }
        return mInstance;
    }

    public void setCallback(IMissedCallback callback) {
        mCallback = callback;
    }

    public int getMissedCall() {
        return count();
    }

    @Override
    protected int count() {
        return count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"});
    }

    @Override
    protected void onCountChanged(int count) {
        if (mCallback != null) {
            mCallback.onMissedCallUpdate(count);
        }
    }

    public interface IMissedCallback {
        void onMissedCallUpdate(int missedCall);
    }
}
