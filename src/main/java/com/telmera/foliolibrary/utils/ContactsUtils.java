/*
 * Looks up a phone number in the contacts provider through the context given at construction, and
 * returns the first matching display name or the number itself when nothing matches.
 */
package com.telmera.foliolibrary.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsUtils {

    private Context mContext;

    public ContactsUtils(Context context) {
        mContext = context;
    }

    /**
     * The contact's display name, or the number itself when no contact has it.
     */
    public String getContactNameByNumber(String number) {
        // The number is URI-encoded so that characters such as + or # stay part of the one path
        // segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = mContext.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return number;
        }
        try {
            // With several matching contacts, the name in the first row wins.
            return cursor.moveToFirst() ? cursor.getString(0) : number;
        } finally {
            cursor.close();
        }
    }
}
