/*
 * Defines the single download table's schema and creates it when the database file is first
 * opened.
 */
package com.galtenor.kxqp.network.multi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownSQLite extends SQLiteOpenHelper {
    //文件下载表
    //文件路径
    public static final String COL_FILEPATH = "path";
    public static final String COL_URL = "url";
    //下载信息
    public static final String COL_INFO = "info";
    static final String SQL_TEXT = "%s text not null";
    public static final String TABLE_NAME = "downinfo";
    public static final String DB_NAME = "file_download.db";
    /**
     * Yields "CREATE TABLE IF NOT EXISTS downinfo(path text primary key  , url text not null ,
     * info text not null)"; the primary key on path allows one row per file, which DownDao's
     * update-or-insert relies on.
     */
    public static final String CREATE_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s(%s , %s , %s)",
            TABLE_NAME,
            String.format("%s text primary key ", COL_FILEPATH),
            String.format(SQL_TEXT, COL_URL),
            String.format(SQL_TEXT, COL_INFO));

    private static final int DB_VERSION = 1;

    public DownSQLite(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With DB_VERSION at 1, any stored version is at least 1, so this returns before the
        // transaction below.
        if (oldVersion > newVersion || oldVersion >= 1) {
            return;
        }
        db.beginTransaction();
        try {
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
