/*
 * Lets a test give a content authority a fixed answer. serve creates and registers the provider
 * under the given authority through Robolectric and then sets its column names. add appends rows,
 * and each query builds a cursor over every row added so far, whatever URI, projection, selection
 * or sort order it is given. Writes and type lookups change nothing and return null or zero.
 */
package com.bravimex.cubes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Another app's or the system's content provider, as the host serves it to the app: it answers
 * every query with its rows.
 */
public class RowsProvider extends ContentProvider {

    /**
     * Set only by serve, after Robolectric has created the provider, so onCreate runs before the
     * columns exist.
     */
    private String[] columns;
    private final List<Object[]> rows = new ArrayList<>();

    public static RowsProvider serve(String authority, String... columns) {
        RowsProvider provider = Robolectric.setupContentProvider(RowsProvider.class, authority);
        provider.columns = columns;
        return provider;
    }

    /**
     * Returns the provider so calls can be chained after serve. A row's length must match the
     * column count, or MatrixCursor.addRow throws when a query copies it.
     */
    public RowsProvider add(Object... row) {
        rows.add(row);
        return this;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A new cursor is built on each call, so a query sees every row added up to that moment.
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
