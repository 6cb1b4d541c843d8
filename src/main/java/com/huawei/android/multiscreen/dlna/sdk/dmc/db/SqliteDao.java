/*
 * Opens one SQLite database lazily and runs SQL written by the caller against it. getDatabase
 * builds a single shared SQLiteOpenHelper on first use from DlnaManager's context, and every
 * public method goes through it. Callers supply the SQL text and pass the values separately, so
 * their table and column names must match SCHEMA exactly. batchExecSQL groups statements into one
 * transaction, and batchExecInsert simply delegates to it.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;

import java.util.List;

/**
 * The browse cache database of remote servers, in the app's databases folder. Every statement
 * takes its values as bound string arguments.
 */
public class SqliteDao {

    private static final String DB_NAME = "dlna_dmc.db";

    /**
     * Columns shared by the Image and Video tables; Audio lists its own set instead. No column
     * declares a type, so SQLite stores each value as it arrives, which is text for values bound
     * by insert.
     */
    private static final String MEDIA_COLUMNS = "item_id, _data, _size, _display_name, mime_type, title, "
            + "date_created, date_added, date_modified, description, parent_id, device_id, ref_id, albumart_uri, "
            + "upnp_class, isprivate, latitude, longitude, datetaken, bucket_id, bucket_display_name, mini_thumb_magic";

    /**
     * Run in order by onCreate; "if not exists" makes a table that already exists get skipped
     * rather than fail.
     */
    private static final String[] SCHEMA = {
        "create table if not exists Image (_id integer primary key autoincrement, " + MEDIA_COLUMNS
                + ", picasa_id, orientation)",
        "create table if not exists Video (_id integer primary key autoincrement, " + MEDIA_COLUMNS
                + ", duration, artist, album, resolution, tags, category, language, mini_thumb_data, bookmark)",
        "create table if not exists Audio (_id integer primary key autoincrement, item_id, _data, _size, "
                + "mime_type, title, date_created, date_added, date_modified, duration, artist, composer, album_id, "
                + "track, bookmark, parent_id, ref_id, albumart_uri, upnp_class, device_id)",
        "create table if not exists Tuner (_id integer primary key autoincrement, item_id, parent_id, title, "
                + "upnp_class, channel_nr integer, channel_name, channel_id, recordable, price, mime_type, "
                + "contentsource, program_rating, _data, albumart_uri, channelid_type, iptv_contentid, iptv_userid, "
                + "device_id)",
        "create table if not exists Folder (_id integer primary key autoincrement, folder_id, _display_name, "
                + "parent_id, device_id, operateType)",
        "create table if not exists Device (_id integer primary key autoincrement, _display_name, device_id, "
                + "device_type, udn, device_product)"
    };

    /**
     * Created once and shared by all calls; getDatabase is static synchronized, so only one thread
     * can create it.
     */
    private static SQLiteOpenHelper helper;

    private static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            // Uses the application context so the helper does not keep an Activity alive;
            // DlnaManager must already hold a context, or this throws NullPointerException.
            Context context = DlnaManager.getInstance().getContext().getApplicationContext();
            // Version 1 with an empty onUpgrade: SCHEMA runs only when the database file is first
            // created, so an edited SCHEMA reaches an existing file only if this number is raised
            // and onUpgrade handles the change.
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (String sql : SCHEMA) {
                        db.execSQL(sql);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // After the first call, getWritableDatabase returns the helper's already open database, so
        // calling it on every operation is cheap.
        return helper.getWritableDatabase();
    }

    public static Cursor query(String sql, String[] args) {
        // The caller owns the returned cursor and must close it; getImagesAndVideos and getVideos
        // do so.
        return getDatabase().rawQuery(sql, args);
    }

    /**
     * @return the row id of the new row, -1 on failure
     */
    public static long insert(String sql, String[] args) {
        SQLiteStatement statement = getDatabase().compileStatement(sql);
        try {
            // Every argument is bound as text, one per placeholder in sql, in order.
            statement.bindAllArgsAsStrings(args);
            return statement.executeInsert();
        } finally {
            // Closing in finally releases the compiled statement even when executeInsert throws.
            statement.close();
        }
    }

    public static void delete(String sql, String[] args) {
        // Goes through execSQL, so no count of deleted rows comes back.
        getDatabase().execSQL(sql, args);
    }

    /**
     * Runs the statements, paired with their arguments by index, in one transaction: all or none.
     */
    public static void batchExecSQL(List<String> sqls, List<String[]> args) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < sqls.size(); i++) {
                // Statements and arguments are paired by index: args must hold at least as many
                // entries as sqls, or IndexOutOfBoundsException ends the loop and everything rolls
                // back.
                db.execSQL(sqls.get(i), args.get(i));
            }
            // Skipped if any statement throws; endTransaction then rolls back the statements
            // already run, and the exception still reaches the caller.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void batchExecInsert(List<String> sqls, List<String[]> args) {
        // Same all-or-none handling as batchExecSQL; no row ids are collected.
        batchExecSQL(sqls, args);
    }
}
