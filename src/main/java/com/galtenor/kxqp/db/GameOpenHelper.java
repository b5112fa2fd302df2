/*
 * Opens the search.db database at schema version 1 through a lazily created singleton. When the
 * database is first created, it makes the history table with an autoincrement _id and a name
 * column.
 */
package com.galtenor.kxqp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameOpenHelper extends SQLiteOpenHelper {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String HISTORY = "history";

    private static GameOpenHelper instance;

    public static GameOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GameOpenHelper(context);
        }
        return instance;
    }

    private GameOpenHelper(Context context) {
        super(context, "search.db", null, 1);
    }

    @Override public void onCreate(SQLiteDatabase db) {
        // create history table
        StringBuilder sb = new StringBuilder();
        sb.append("%s integer primary key autoincrement, ");
        sb.append("%s varchar(20)");
        // Expands to "_id integer primary key autoincrement, name varchar(20)", which is wrapped
        // below as create table history (...).
        String history = String.format(sb.toString(), COLUMN_ID, COLUMN_NAME);

        db.execSQL(String.format("create table %s (" + history + ")", HISTORY));
    }

    /**
     * There is nothing to migrate while the version stays at 1.
     */
    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
