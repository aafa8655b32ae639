package com.telmera.foliolibrary.manager;

import android.content.Context;
import android.provider.Telephony;

/**
 * Counts the unread messages in the system's SMS and MMS inboxes and, while open, tells its
 * callback each time the messages change.
 */
public class MmsManager extends ContentCounter {

    private static MmsManager mInstance;

    private IMmsCallback mCallback;

    private MmsManager(Context context) {
        super(context, Telephony.MmsSms.CONTENT_URI);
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

    public int getUnread() {
        return count();
    }

    @Override
    protected int count() {
        String[] unread = {"0"};
        return count(Telephony.Sms.Inbox.CONTENT_URI, "read = ?", unread)
                + count(Telephony.Mms.Inbox.CONTENT_URI, "read = ?", unread);
    }

    @Override
    protected void onCountChanged(int count) {
        if (mCallback != null) {
            mCallback.onMmsUnreadUpdate(count);
        }
    }

    public interface IMmsCallback {
        void onMmsUnreadUpdate(int unread);
    }
}
