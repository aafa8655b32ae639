package com.telmera.foliolibrary.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;

/**
 * Counts the unread messages in the system's SMS and MMS inboxes and, while open, tells its
 * callback each time the messages change.
 */
public class MmsManager {

    private static MmsManager mInstance;

    private Context mContext;
    private IMmsCallback mCallback;
    private ContentObserver mObserver;

    private MmsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static MmsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MmsManager(context);
        }
        return mInstance;
    }

    public void setCallback(IMmsCallback callback) {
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
                    mCallback.onMmsUnreadUpdate(getUnread());
                }
            }
        };
        mContext.getContentResolver().registerContentObserver(Telephony.MmsSms.CONTENT_URI, true, mObserver);
    }

    public void close() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    public int getUnread() {
        return countUnread(Telephony.Sms.Inbox.CONTENT_URI) + countUnread(Telephony.Mms.Inbox.CONTENT_URI);
    }

    private int countUnread(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, new String[]{"_id"}, "read = ?", new String[]{"0"}, null);
            return cursor != null ? cursor.getCount() : 0;
        } catch (SecurityException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public interface IMmsCallback {
        void onMmsUnreadUpdate(int unread);
    }
}
