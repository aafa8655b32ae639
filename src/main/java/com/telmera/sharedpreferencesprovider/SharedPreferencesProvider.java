package com.telmera.sharedpreferencesprovider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads a preference that another app publishes through its content provider, at
 * content://&lt;package&gt;.sharedpreferences/&lt;key&gt;: a row whose "value" column holds the value.
 * An absent app, provider or key gives not-available and the default.
 */
public class SharedPreferencesProvider {

    private static final String COLUMN_VALUE = "value";

    private static SharedPreferencesProvider mInstance;

    private Context mContext;

    private SharedPreferencesProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    public static SharedPreferencesProvider getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPreferencesProvider(context);
        }
        return mInstance;
    }

    /**
     * True when the app's provider answers for the key, whether or not it holds a value.
     */
    public boolean isWikoServicesAvailable(Context context, String key, String pkg) {
        Cursor cursor = query(context, key, pkg);
        if (cursor == null) {
            return false;
        }
        cursor.close();
        return true;
    }

    public boolean getBoolean(String key, boolean defaultValue, String pkg) {
        Cursor cursor = query(mContext, key, pkg);
        if (cursor == null) {
            return defaultValue;
        }
        try {
            return cursor.moveToFirst()
                    ? Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_VALUE)))
                    : defaultValue;
        } finally {
            cursor.close();
        }
    }

    private Cursor query(Context context, String key, String pkg) {
        Uri uri = Uri.parse("content://" + pkg + ".sharedpreferences/" + key);
        try {
            return context.getContentResolver().query(uri, new String[]{COLUMN_VALUE}, null, null, null);
        } catch (Exception e) {
            // the other app is absent or refused the query
            return null;
        }
    }
}
