/*
 * Opens the app's local SQLite database at version 1 and creates its single message table;
 * NotificationService reads and writes that table through this helper.
 */
package com.example.zotaifinance.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's database of push messages: one table, notification, a row a message in the order
 * they arrived.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String NAME = "XGNotification.db";
    private static final int VERSION = 1;
    /**
     * Package-private so NotificationService, in the same package, can name the table in its
     * insert and query.
     */
    static final String TABLE = "notification";

    public DBOpenHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
                + " title TEXT, content TEXT, update_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops every stored message and rebuilds an empty table; no rows are
        // carried over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
