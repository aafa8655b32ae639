package com.telmera.foliolibrary.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * A count of rows in the system's providers that, while open, is counted again each time the
 * observed content changes.
 */
abstract class ContentCounter {

    protected Context mContext;
    private Uri mObservedUri;
    private ContentObserver mObserver;

    ContentCounter(Context context, Uri observedUri) {
        mContext = context.getApplicationContext();
        mObservedUri = observedUri;
    }

    public void open() {
        if (mObserver != null) {
            return;
        }
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                onCountChanged(count());
            }
        };
        mContext.getContentResolver().registerContentObserver(mObservedUri, true, mObserver);
    }

    public void close() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    protected abstract int count();

    protected abstract void onCountChanged(int count);

    /**
     * The rows that match, 0 when the provider is absent or refuses.
     */
    protected int count(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, new String[]{"_id"}, selection, selectionArgs, null);
            return cursor != null ? cursor.getCount() : 0;
        } catch (SecurityException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
