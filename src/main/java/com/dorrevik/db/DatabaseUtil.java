/*
 * Keeps the installed plugin's version code and file path in one SQLite row whose id is always 1.
 * init must run before the other methods, because they use the helper it builds. savePlugin
 * overwrites that row, and getPluginVersion reads it back, answering 0 while the table is empty.
 */
package com.dorrevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: one row for the installed plugin, its version code and path.
 */
public class DatabaseUtil {

    private static SQLiteOpenHelper helper;

    /**
     * A second call closes the earlier helper before replacing it, so only one stays open. The
     * helper takes the application context, so it holds no activity.
     */
    public static synchronized void init(Context context) {
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "dorrevik_sdk.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE plugin (id INTEGER PRIMARY KEY, version_code INTEGER NOT NULL, path TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized int getPluginVersion() {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT version_code FROM plugin WHERE id = 1", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public static synchronized void savePlugin(int versionCode, String path) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("version_code", versionCode);
        values.put("path", path);
        helper.getWritableDatabase().replace("plugin", null, values);
    }
}
