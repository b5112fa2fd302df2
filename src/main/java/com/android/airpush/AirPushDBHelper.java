/*
 * Keeps push items in one SQLite table through a process-wide helper. Rows are identified by
 * index_ and type and carry show, read and deleteStatus flags. writePushItemToDB inserts new items
 * and trims old ones, the update methods set flags in place, and deleteDataFalse only marks rows
 * so that queryAllData skips them. The query methods return open cursors or null, and the caller
 * must close them.
 */
package com.android.airpush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

public class AirPushDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "AirPushDBHelper";

    private static AirPushDBHelper mAirPushDBHelper = null;

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_TIMING_NAME = "airpushtiming.db";
    private static final String TABLE_TIMING_NAME = "pushtiming";

    private static final String DATABASE_ITEM_NAME = "airpushitemnew.db";
    private static final String TABLE_ITEM_NAME = "pushitemnew";

    private static final String CREATE_DATABASE_ITEM_NAME = "CREATE TABLE IF NOT EXISTS " + TABLE_ITEM_NAME
            + " ( _id integer primary key autoincrement,"
            + "index_ INTEGER NOT NULL ," + "data TEXT NOT NULL, type TEXT NOT NULL, show INTEGER, read INTEGER, deleteStatus INTEGER)";


    public static AirPushDBHelper getInstance(Context context) {
        if (mAirPushDBHelper == null) {
            // Double-checked creation with the application context, so the singleton does not keep
            // a caller's Activity alive.
            synchronized (AirPushDbUtil.class) {
                if (mAirPushDBHelper == null) {
                    mAirPushDBHelper = new AirPushDBHelper(context.getApplicationContext());
                }
            }
        }

        return mAirPushDBHelper;
    }

    private AirPushDBHelper(Context context) {
        super(context, DATABASE_ITEM_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table is created with IF NOT EXISTS, and any exception is only logged when debugging
        // is on.
        try {
            Log.d(TAG, "onCreate: " + TABLE_ITEM_NAME);
            db.execSQL(CREATE_DATABASE_ITEM_NAME);
        } catch (Exception e) {
            if (AirPushService.DEBUG) Log.e(TAG, "onCreate Exception=" + e);
        }

    }

    /**
     * Raising DATABASE_VERSION would call this empty method and leave the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public void writePushItemToDB(PushItem pushItem) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {

            // An item already stored with the same index and type is skipped, so writing the same
            // push twice adds nothing.
            Cursor cursor = db.query(TABLE_ITEM_NAME, new String[]{"index_"}, "index_=" + pushItem.getIndex() + " AND " + "type" + "=?", new String[]{String.valueOf(pushItem.getType())}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                cursor = null;

            } else {
                ContentValues values = new ContentValues();
                values.put("index_", pushItem.getIndex());     //index_
                values.put("data", pushItem.getData().toString());                //data
                values.put("type", pushItem.getType());                //type
                // show is stored as 1 or 0; read and deleteStatus start at 0.
                values.put("show", pushItem.getShow()? 1:0);
                values.put("read", 0);
                values.put("deleteStatus", 0);
                db.insert(TABLE_ITEM_NAME, null, values);

                // keeps the table at about 50 rows by dropping older entries
                int effect = db.delete(TABLE_ITEM_NAME,
                        "((select count(_id) from " + TABLE_ITEM_NAME + ") >" + 50 +
                                " and _id in (select _id from  " + TABLE_ITEM_NAME + " order by _id desc limit 3 offset " + 50 + "  ))",
                        null);
                // effect is the number of deleted rows; soft-deleted rows still count toward the
                // 50, and each insert trims at most 3.
                Log.d(TAG, "writePushItemToDB: " + effect);

            }
            // Setting cursor to null in the first branch keeps it from being closed a second time
            // here.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Cursor queryNotificationItem(String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        String selection="";
        if (db != null) {
            // The subquery picks the highest index_ for the type, so the cursor holds only the
            // newest item of that type; it stays null if the query throws.
            selection = "type=? and index_=(select max(index_) from pushitemnew where type=?) ";
            Log.d(TAG, "selection = " + selection+", key = "+type);
            try {

                cursor = db.query(TABLE_ITEM_NAME, null, selection, new String[]{type, type}, null, null, null);

            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        }

        return cursor;

    }

    public void updateShowOrRead(String type, int index, String key, int value) {
        Log.d(TAG, "type = " + type + ", index_ = " + index + ", key = " + key + ",value = "+value);
        // key is pasted into the SQL as a column name, so only show and read get through.
        if (!TextUtils.equals(key, "show") && !TextUtils.equals(key, "read")) {
            Log.d(TAG, "error type");
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {

            // type is bound as an argument, while index and value are concatenated as numbers.
            String dbStr = "update pushitemnew set " + key + " = " + value+" where type = ? and index_ = " + index;

            Log.d(TAG, "updateShowOrRead dbStr = " + dbStr);
            try {
                db.execSQL(dbStr, new Object[]{type});
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        }

    }

    public Cursor queryAllData() {

        SQLiteDatabase db = this.getWritableDatabase();

        if (db != null) {
            Cursor cursor = null;
            // Rows marked deleted are left out, and the newest index comes first.
            String dbStr = "select * from pushitemnew where deleteStatus <> 1  order by index_ DESC";

            Log.d(TAG, "queryAllData dbStr = " + dbStr);
            try {
                cursor = db.rawQuery(dbStr, null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
                return null;
            }

            return cursor;


        }

        return null;
    }

    public void deleteDataFalse(String type, int index) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {

            // The row is kept with deleteStatus 1, so it still takes space until the trim in
            // writePushItemToDB removes it.
            String dbStr = "update pushitemnew set deleteStatus = 1 where type = ? and index_ = " + index;
            Log.d(TAG, "deleteData dbStr = " + dbStr);
            try {
                 db.execSQL(dbStr, new Object[]{type});
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "deleteDataFalse exception " + e.getMessage());
            }
        }
    }

    @Override
    public void close() {
        // Closes the shared writable database; getWritableDatabase opens it first if it was not
        // open.
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            db.close();
        }
    }
}
