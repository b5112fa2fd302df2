/*
 * Opens search.db at version 1 and creates the history table that GameDatabase reads and writes.
 * One shared instance is created lazily by getInstance.
 */
package com.galtenor.kxqp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchDbHelper extends SQLiteOpenHelper {

    public static SearchDbHelper INSTANCE;

    public SearchDbHelper(Context ctx) {
        super(ctx, "search.db", null, 1);
    }

    public static SearchDbHelper getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new SearchDbHelper(ctx);
        }
        return INSTANCE;
    }

    /**
     * Column order _id then name matters: GameDatabase.getHistory reads the name by its index, 1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTabelSql = String.format("create table %s (%s integer primary key autoincrement, "
                + "%s varchar(20))", "history", "_id", "name");
        db.execSQL(createTabelSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
