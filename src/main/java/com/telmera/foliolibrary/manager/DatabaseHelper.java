/*
 * Stores item rows (package name, type, icon, enabled flag, position) and theme rows (name,
 * folder, colours, snapshot) in a local SQLite database, and rebuilds them as objects through
 * ConfigUtils when read. Every public read or write takes a process-wide fair read/write lock and
 * gets the database from SQLiteOpenHelper. Failures are logged to TrackingBridge instead of
 * thrown, so callers get -1, 0 or a possibly partial list. An upgrade to schema version 2 adds the
 * position column and sets a flag in the folio_data preferences; getFolioItems later sees that
 * flag, derives positions from ids, then clears it. Theme activation moves the "true" enabled
 * value from the currently enabled theme to the requested one.
 */
package com.telmera.foliolibrary.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.foliolibrary.utils.ConfigUtils;
import com.telmera.utils.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Several instances may exist; the lock is static, so all of them serialise against each other,
 * while mContext belongs to each instance and is used only for preferences.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "wiboard";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * it is higher; through this constructor newVersion is therefore always 2.
     */
    private static final int DATABASE_VERSION                  = 2;
    /**
     * Target version whose upgrade path adds the position column and schedules position
     * initialisation.
     */
    private static final int DB_VERSION_WITH_POSITION_INIT     = 2;
    /** DB table name */
    private static final String TABLE_ITEMS = "items";
    private static final String TABLE_THEME = "themes";
    // Apps Table - column names
    private static final String ITEM_KEY_ID = "id";
    private static final String ITEM_KEY_POSITION = "position";
    private static final String ITEM_KEY_PKG_NAME = "package_name";
    private static final String ITEM_KEY_TYPE = "type";
    private static final String ITEM_KEY_ICON = "icon";
    private static final String ITEM_KEY_ENABLED = "enabled";
    // Themes Table - column names
    private static final String THEME_KEY_ID = "id";
    private static final String THEME_KEY_RESERVE = "reserve";
    private static final String THEME_KEY_NAME = "name";
    private static final String THEME_KEY_ENABLED = "enabled";
    private static final String THEME_KEY_FOLDER = "folder";
    private static final String THEME_KEY_TEXT_COLOR = "text_color";
    private static final String THEME_KEY_ICON_COLOR = "icon_color";
    private static final String THEME_KEY_UPPER_TILE_COLOR = "upper_tile_color";
    private static final String THEME_KEY_LOWER_TILE_COLOR = "lower_tile_color";
    private static final String THEME_KEY_SNAPSHOT = "snapshot";

    /**
     * Boolean in the folio_data preferences that is true from an upgrade to version 2 until
     * initializePosition finishes its loop.
     */
    private static final String KEY_MIGRATION_DB = "db_migration";

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    // Create Table SQL
    private static final String CREATE_TABLE_ITEMS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ITEMS + "("
            + ITEM_KEY_ID + " INTEGER PRIMARY KEY,"
            + ITEM_KEY_PKG_NAME + " TEXT,"
            + ITEM_KEY_POSITION + " INTEGER,"
            + ITEM_KEY_TYPE + " TEXT,"
            + ITEM_KEY_ICON + " TEXT,"
            + ITEM_KEY_ENABLED + " TEXT"
          + ")";

    /**
     * Both tables use id as INTEGER PRIMARY KEY, so an insert with an existing id conflicts.
     * Enabled and colour values are stored as TEXT, and theme queries compare enabled against the
     * string 'true'.
     */
    private static final String CREATE_TABLE_THEMES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_THEME + "("
            + THEME_KEY_ID + " INTEGER PRIMARY KEY,"
            + THEME_KEY_RESERVE + " TEXT,"
            + THEME_KEY_NAME + " TEXT,"
            + THEME_KEY_ENABLED + " TEXT,"
            + THEME_KEY_FOLDER + " TEXT,"
            + THEME_KEY_TEXT_COLOR + " TEXT,"
            + THEME_KEY_ICON_COLOR + " TEXT,"
            + THEME_KEY_UPPER_TILE_COLOR + " TEXT,"
            + THEME_KEY_LOWER_TILE_COLOR + " TEXT,"
            + THEME_KEY_SNAPSHOT + " TEXT"
            + ")";

    private Context mContext;
    private boolean needInitializePosition = false;
    
    /**
     * Fair lock shared by every instance: reads may run together, a write excludes every other
     * call, and waiting threads are served roughly in arrival order. It is held only for the span
     * of one method call, so a sequence of calls such as initializePosition is not atomic as a
     * whole.
     */
    private static final ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    
    /**
     * Each begin call is paired with its end call in a finally block. ReentrantReadWriteLock lets
     * a thread re-enter a lock it holds, but a thread holding the read lock cannot then acquire
     * the write lock.
     */
    private static void beginReadLock() {
        rwLock.readLock().lock();
    }
    
    private static void endReadLock() {
        rwLock.readLock().unlock();
    }
    
    private static void beginWriteLock() {
        rwLock.writeLock().lock();
    }
    
    private static void endWriteLock() {
        rwLock.writeLock().unlock();
    }
    
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Kept for saveDBMigration and disableDBMigration, which run from onUpgrade and
        // initializePosition without a context argument.
        mContext = context;
    }

    /**
     * SQLiteOpenHelper calls this only when the database has no version yet; both tables already
     * include every column, so a fresh install never sets the migration flag.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // creating required tables
        db.execSQL(CREATE_TABLE_ITEMS);
        db.execSQL(CREATE_TABLE_THEMES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        LogUtil.d(TAG, "onUpgrade from version " + oldVersion + " to version " + newVersion);

        // Dispatch is on the target version only: with DATABASE_VERSION at 2, every upgrade takes
        // the ALTER branch whatever oldVersion is. The default branch drops both tables,
        // discarding all stored items and themes before recreating them.
        switch (newVersion) {
            case DB_VERSION_WITH_POSITION_INIT:
                LogUtil.d(TAG, "ALTER TABLE ");
                db.execSQL("ALTER TABLE "+ TABLE_ITEMS
                        + " ADD COLUMN " +ITEM_KEY_POSITION+ " INTEGER");
                // Positions are not set here: onUpgrade can run inside openCloseDB while that
                // thread holds the read lock, and updatePositionFolioItem needs the write lock,
                // which that thread could not acquire. The flag defers the work to
                // initializePosition.
                saveDBMigration();
                break;
            default:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_THEME);
                // Create new tables
                onCreate(db);
                break;
        }
    }

    /**
     * Insert a new item in database table, ignoring conflicts.
     * @return the row id, or -1 on error
     */
    public long insertItem (int id, int position, String pkg_name, String type, String icon,
                            String enabled) {

        // Returned only after an exception was caught; success returns the insert result from
        // inside the try.
        long exception = -1;
        try {
            beginWriteLock();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(ITEM_KEY_ID            , id);
            values.put(ITEM_KEY_POSITION      , position);
            values.put(ITEM_KEY_PKG_NAME      , pkg_name);
            values.put(ITEM_KEY_TYPE          , type);
            values.put(ITEM_KEY_ICON          , icon);
            values.put(ITEM_KEY_ENABLED       , enabled);
            // CONFLICT_IGNORE leaves an existing row with the same id unchanged instead of
            // throwing.
            return db.insertWithOnConflict(TABLE_ITEMS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            endWriteLock();
        }

        return exception;
    }

    /**
     * Insert a new theme in database table, ignoring conflicts.
     * @return the row id, or -1 on error
     */
    public long insertTheme (int id, String name, String reserve, String enabled ,
                               String folder, String text_color, String icon_color, 
                               String upper_tile_color, String lower_tile_color ,
                               String snapshot) {

        long exception = -1;

        try {
            beginWriteLock();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(THEME_KEY_ID             , id);
            values.put(THEME_KEY_RESERVE        , reserve);
            values.put(THEME_KEY_NAME           , name);
            values.put(THEME_KEY_ENABLED        , enabled);
            values.put(THEME_KEY_FOLDER         , folder);
            values.put(THEME_KEY_TEXT_COLOR     , text_color);
            values.put(THEME_KEY_ICON_COLOR     , icon_color);
            values.put(THEME_KEY_UPPER_TILE_COLOR   , upper_tile_color);
            values.put(THEME_KEY_LOWER_TILE_COLOR   , lower_tile_color);
            values.put(THEME_KEY_SNAPSHOT           , snapshot);
            // As in insertItem, an existing theme with this id keeps its stored values.
            return db.insertWithOnConflict(TABLE_THEME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            endWriteLock();
        }

        return exception;
    }

    /**
     * commit writes synchronously, so the flag is on disk before onUpgrade returns and the new
     * version is recorded.
     */
    private void saveDBMigration() {
        SharedPreferences.Editor editor;
        SharedPreferences myPrefs = mContext.getSharedPreferences("folio_data",
                Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        editor.putBoolean(KEY_MIGRATION_DB, true);
        editor.commit();
    }

    /**
     * Reads through the passed context rather than mContext; a missing key counts as false, so
     * installs that never upgraded skip initialisation.
     */
    private boolean isMigrationNeeded(Context context) {
        SharedPreferences myPrefs = context.getSharedPreferences("folio_data",
                Context.MODE_PRIVATE);
        return myPrefs.getBoolean(KEY_MIGRATION_DB, false);
    }

    private void disableDBMigration() {
        LogUtil.d(TAG, "disableDBMigration");
        SharedPreferences.Editor editor;
        SharedPreferences myPrefs = mContext.getSharedPreferences("folio_data",
                Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        editor.putBoolean(KEY_MIGRATION_DB, false);
        editor.commit();
    }

    /**
     * Every update takes and releases the write lock by itself, so other threads can run between
     * them. The flag is cleared only after the loop completes, so a run that stops early is
     * repeated from the start on the next call.
     */
    public void initializePosition(Context context) {

        if(!isMigrationNeeded(context)) {
            LogUtil.d(TAG, "initializePosition not needed");
            return;
        }

        LogUtil.d(TAG, "initializePosition");
        // Set the position of item n to n-1
        long nbItems = getNumberCurrentItems();
        // Example: three rows with ids 1, 2 and 3 give nbItems 3, so i runs 0 to 3. Id 0 gets -1,
        // which changes nothing when no row has id 0, and ids 1, 2, 3 get positions 0, 1, 2. Rows
        // whose id is above the row count keep their current position.
        for(int i = 0; i <= nbItems; i++) {
            updatePositionFolioItem(i, (i-1));
        }

        disableDBMigration();

    }

    /**
     * Counts rows by loading a full SELECT cursor. Returns 0 when the query fails, which
     * initializePosition treats like an empty table, so its loop then visits only id 0.
     */
    public long getNumberCurrentItems() {

        Cursor cursor = null;

        try {
            beginReadLock();
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM " + TABLE_ITEMS;
            cursor = db.rawQuery(selectQuery, null);
            return cursor.getCount();
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            endReadLock();
        }
    }

    /**
     * Opens the database under a read lock only for its side effect: on first open
     * SQLiteOpenHelper runs onCreate or onUpgrade, and onUpgrade can set the flag that
     * initializePosition checks next.
     */
    private void openCloseDB() {
        try {
            beginReadLock();
            getReadableDatabase();
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            endReadLock();
        }
    }

    /**
     * Order matters: open first so a pending upgrade sets the flag, then initialise positions,
     * then read, so the returned items carry the new positions.
     */
    public ArrayList<Object> getFolioItems(Context context) {
        openCloseDB();
        initializePosition(context);
        return parseFolioItems(context);
    }

    @NonNull
    private ArrayList<Object> parseFolioItems(Context context) {
        ArrayList<Object> listFolio = new ArrayList<Object>();
        Cursor cursor = null;
        String log = null;

        try {
            beginReadLock();
            SQLiteDatabase db = this.getReadableDatabase();
            // There is no ORDER BY, so the list follows SQLite's row order, not the position
            // column; an exception inside the loop returns the items built so far.
            String selectQuery = "SELECT * FROM " + TABLE_ITEMS;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(ITEM_KEY_ID));
                    String pkgname = cursor.getString(cursor.getColumnIndex(ITEM_KEY_PKG_NAME));
                    String type = cursor.getString(cursor.getColumnIndex(ITEM_KEY_TYPE));
                    String icon = cursor.getString(cursor.getColumnIndex(ITEM_KEY_ICON));
                    String enabled = cursor.getString(cursor.getColumnIndex(ITEM_KEY_ENABLED));
                    int position = cursor.getInt(cursor.getColumnIndex(ITEM_KEY_POSITION));

                    log = "FOLIO ITEM id: " + id + " position: "+ position + " pkgname: " + pkgname + " enabled: " + enabled;

                    LogUtil.d(TAG, log);

                    // Each row becomes one list entry of whatever type
                    // ConfigUtils.fromValueToItems builds, hence the Object element type.
                    listFolio.add(ConfigUtils.fromValueToItems(context, id, position, pkgname, type,
                                                               icon, enabled));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            endReadLock();
        }

        return listFolio;
    }

    /**
     * Same read pattern as parseFolioItems for the themes table, with no migration step before the
     * read; on failure the themes built so far are returned.
     */
    public ArrayList<Object> getFolioThemes(Context context) {
        ArrayList<Object> listThemes = new ArrayList<Object>();
        Cursor cursor = null;

        try {
            beginReadLock();
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM " + TABLE_THEME;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(THEME_KEY_ID));
                    String reserve = cursor.getString(cursor.getColumnIndex(THEME_KEY_RESERVE));
                    String name = cursor.getString(cursor.getColumnIndex(THEME_KEY_NAME));
                    String enabled = cursor.getString(cursor.getColumnIndex(THEME_KEY_ENABLED));
                    String folder = cursor.getString(cursor.getColumnIndex(THEME_KEY_FOLDER));
                    String textColor = cursor.getString(cursor.getColumnIndex(THEME_KEY_TEXT_COLOR));
                    String iconColor = cursor.getString(cursor.getColumnIndex(THEME_KEY_ICON_COLOR));
                    String upperTileColor = cursor.getString(cursor.getColumnIndex(THEME_KEY_UPPER_TILE_COLOR));
                    String lowerTileColor = cursor.getString(cursor.getColumnIndex(THEME_KEY_LOWER_TILE_COLOR));
                    String snapshot = cursor.getString(cursor.getColumnIndex(THEME_KEY_SNAPSHOT));

                    listThemes.add(ConfigUtils.fromValueToTheme(context, id, reserve, name, enabled,
                                                                folder, textColor, iconColor,
                                                                upperTileColor, lowerTileColor,
                                                                snapshot));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            endReadLock();
        }

        return listThemes;
    }

    public int updateFolioItem(int id, String enabled) {
        try {
            beginWriteLock();
            final SQLiteDatabase db = this.getWritableDatabase();

            ContentValues args = new ContentValues();
            // Id is written back with its own value, so in practice only enabled changes. The call
            // returns the number of matching rows, 0 if no row has this id, or -1 after an
            // exception.
            args.put(ITEM_KEY_ID, id);
            args.put(ITEM_KEY_ENABLED, enabled);

            return db.updateWithOnConflict(TABLE_ITEMS, args, ITEM_KEY_ID
                        + " = ?", new String[]{String.valueOf(id)}, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            endWriteLock();
        }
        return -1;
    }

    /**
     * Returns the number of rows changed, 0 when no row has this id, or -1 after an exception;
     * initializePosition ignores the result, so ids with no row are simply skipped.
     */
    public int updatePositionFolioItem(int id, int position) {

        try {
            beginWriteLock();
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(ITEM_KEY_POSITION, position);

            // updating row
            return db.update(TABLE_ITEMS, values, ITEM_KEY_ID + " = ?",
                    new String[] { String.valueOf(id)});
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            endWriteLock();
        }

        return -1;
    }

    /**
     * Writes each item row to the debug log under the read lock; unlike the other readers, it
     * prints exceptions to the stack trace instead of sending them to TrackingBridge.
     */
    public void printDB() {

        Cursor cursor = null;
        String log = null;

        try {
            beginReadLock();
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM " + TABLE_ITEMS;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(ITEM_KEY_ID));
                    String pkgname = cursor.getString(cursor
                            .getColumnIndex(ITEM_KEY_PKG_NAME));
                    String enabled = cursor.getString(cursor
                            .getColumnIndex(ITEM_KEY_ENABLED));

                    int position = cursor.getInt(cursor
                            .getColumnIndex(ITEM_KEY_POSITION));

                    log = "FOLIO ITEM id: " + id + " position: "+ position + " pkgname: " + pkgname + " enabled: " + enabled;

                    LogUtil.d(TAG, log);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            endReadLock();
        }
    }
    
    /**
     * The lookup and both updates run under one write lock, so no other call of this class sees
     * the table between steps. If id matches no row, the previous theme is still set to "false"
     * and 0 is returned; otherwise the result is the number of rows set to "true".
     */
    public int updateActiveTheme(int id) {
        try {
            beginWriteLock();
            final SQLiteDatabase db = this.getWritableDatabase();

            //get Old Active Theme
            String oldTheme = getIdOldActiveTheme(db);
            LogUtil.d(TAG, " THEME OLD ID "+oldTheme);

            ContentValues values1 = new ContentValues();
            values1.put(THEME_KEY_ENABLED, "false");

            // updating row
            db.update(TABLE_THEME, values1, THEME_KEY_ID + " = ?",
                    new String[] { String.valueOf(oldTheme)});

            ContentValues args = new ContentValues();
            args.put(THEME_KEY_ENABLED, "true");

            return db.updateWithOnConflict(TABLE_THEME, args, THEME_KEY_ID + " = ?",
                    new String[]{String.valueOf(id)}, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            endWriteLock();
        }

        return -1;
    }

    /**
     * Takes no lock itself: its only caller, updateActiveTheme, holds the write lock and passes
     * its open handle. Returns the id of the first row whose enabled value is the text 'true', or
     * an empty string when none matches or the query fails.
     */
    private String getIdOldActiveTheme(final SQLiteDatabase db) {
        String idTheme = "";

        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_THEME + " WHERE " + THEME_KEY_ENABLED + "= 'true'";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                idTheme = cursor.getString(cursor
                        .getColumnIndex(THEME_KEY_ID));
                return idTheme;
            }

        }   catch (Exception e) {
            e.printStackTrace();
        }   finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return "";
    }

}
