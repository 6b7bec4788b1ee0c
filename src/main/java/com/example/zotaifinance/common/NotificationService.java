/*
 * Stores push messages in the local database and reads them back as XGNotification objects. One
 * shared instance, bound to the application context, owns a DBOpenHelper. save inserts one row per
 * call. queryAll returns every row sorted by id, and because the id autoincrements that is the
 * order in which the rows were saved.
 */
package com.example.zotaifinance.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.zotaifinance.db.XGNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The push messages kept on the device (DBOpenHelper's table): a message is saved as it arrives and
 * read back in arrival order.
 */
public class NotificationService {
    private static NotificationService instance;
    private final Context context;
    private final DBOpenHelper helper;

    private NotificationService(Context context) {
        this.context = context;
        helper = new DBOpenHelper(context);
    }

    public static synchronized NotificationService getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Keyed on the application context, so calls from any activity of the same process reuse
        // one instance; a new one is built only when the application context differs.
        if (instance == null || instance.context != app) {
            instance = new NotificationService(app);
        }
        return instance;
    }

    public void save(XGNotification notification) {
        ContentValues values = new ContentValues();
        values.put("msg_id", notification.getMsgId());
        values.put("title", notification.getTitle());
        values.put("content", notification.getContent());
        values.put("update_time", notification.getUpdateTime());
        // Duplicates are not checked: saving the same msgId twice gives two rows. The new row's id
        // is not copied back into notification, so its id stays as it was.
        helper.getWritableDatabase().insert(DBOpenHelper.TABLE, null, values);
    }

    /** Every message, oldest first. */
    public List<XGNotification> queryAll() {
        List<XGNotification> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(DBOpenHelper.TABLE, new String[]{"id", "msg_id", "title", "content", "update_time"},
                null, null, null, null, "id ASC");
        try {
            while (cursor.moveToNext()) {
                // Column indices follow the projection above: 0 id, 1 msg_id, 2 title, 3 content,
                // 4 update_time.
                XGNotification n = new XGNotification(cursor.getLong(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4));
                n.setId(cursor.getInt(0));
                list.add(n);
            }
        } finally {
            // In finally, so the cursor is released even when a read throws part way through.
            cursor.close();
        }
        return list;
    }
}
