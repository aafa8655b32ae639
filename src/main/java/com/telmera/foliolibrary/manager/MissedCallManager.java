package com.telmera.foliolibrary.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;

/**
 * Counts the new missed calls in the call log and, while open, tells its callback each time the
 * call log changes.
 */
public class MissedCallManager {

    private static MissedCallManager mInstance;

    private Context mContext;
    private IMissedCallback mCallback;
    private ContentObserver mObserver;

    private MissedCallManager(Context context) {
        mContext = context.getApplicationContext();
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

    public void open() {
        if (mObserver != null) {
            return;
        }
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                if (mCallback != null) {
                    mCallback.onMissedCallUpdate(getMissedCall());
                }
            }
        };
        mContext.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mObserver);
    }

    public void close() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    public int getMissedCall() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID},
                    CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                    new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"}, null);
            return cursor != null ? cursor.getCount() : 0;
        } catch (SecurityException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public interface IMissedCallback {
        void onMissedCallUpdate(int missedCall);
    }
}
