/*
 * Defines and versions the game_info table of the game database. CREATE_TABLE builds the current
 * schema for new installs, and onUpgrade brings a version 1 database to version 2 by adding the
 * canSpeed column. The table's primary key is the pkg, uid and type triple, the same triple
 * GameDao matches on.
 */
package com.galtenor.kxqp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameSQLite extends SQLiteOpenHelper {

    public static final String DB_NAME = "game.db";
    public static final String COL_PKG = "pkg";
    public static final String COL_UID = "uid";
    public static final String COL_INFO = "info";
    public static final String COL_TYPE = "type";
    public static final String COL_SPEED = "canSpeed";
    public static final String TABLE_NAME = "game_info";

    /**
     * Raising this triggers onUpgrade on existing databases, and each step from an older version
     * needs its own branch there.
     */
    private static final int DB_VERSION = 2;

    static final String SQL_TEXT = "%s text not null";
    /**
     * canSpeed defaults to 0 in a freshly created table, while MIGRATION_1_2 gives rows in an
     * upgraded table the value 1.
     */
    static final String SQL_INTERGER = "%s integer not null DEFAULT 0";

    /**
     * `pkg` TEXT NOT NULL, `uid` TEXT NOT NULL, `info` TEXT NOT NULL, `type` TEXT NOT NULL, `canSpeed` INTEGER NOT NULL, PRIMARY KEY(`pkg`, `uid`, `type`)
     */
    public static final String CREATE_TABLE = String.format("CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME
                    + "(%s , %s , %s , %s, %s, %s)",
            String.format(SQL_TEXT, COL_PKG),
            String.format(SQL_TEXT, COL_UID),
            String.format(SQL_TEXT, COL_INFO),
            String.format(SQL_TEXT, COL_TYPE),
            String.format(SQL_INTERGER, COL_SPEED),
            String.format("PRIMARY KEY( %s , %s , %s )", COL_PKG, COL_UID, COL_TYPE));

    /**
     * 更新数据库表，添加`canSpeed`字段
     */
    public static final String MIGRATION_1_2 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN `"
            + COL_SPEED +
            "` INTEGER NOT NULL DEFAULT 1";

    public GameSQLite(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // create table's ddl
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Downgrades and databases already at DB_VERSION return without any change.
        if (oldVersion > newVersion || oldVersion >= DB_VERSION) return;

        // 开启事务
        sqLiteDatabase.beginTransaction();
        try {
            // Only version 1 needs a step, and the success mark below commits it. If execSQL
            // throws, the exception is printed and endTransaction runs without that mark, which
            // rolls the step back.
            if (oldVersion == 1) {
                // >=2 增加`canSpeed`字段
                sqLiteDatabase.execSQL(GameSQLite.MIGRATION_1_2);
            }
            // 标记事务成功后才会提交事务
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 结束事务
            sqLiteDatabase.endTransaction();
        }
    }
}
