/*
 * Stores push messages in a local SQLite database, one table per legal category named by
 * tableNameRouter, and serves them through the ISPushDao methods. writeItemToDb inserts an item
 * unless its id and sub type are already stored, then trims the table down to its newest rows by
 * id. The query methods read rows back through readFromCursor, and the setItem methods set single
 * flag columns. A fresh database gets the notify table with the full current layout, while
 * onUpgrade replays each schema step from the stored version up to DATABASE_VERSION. All callers
 * share one instance from getInstance.
 */
package com.android.spush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SPushDBHelper extends SQLiteOpenHelper implements ISPushDao {

    private static final String DATABASE_ITEM_NAME = "spushitemnew.db";
    /**
     * item count limit in one table .
     */
    private static final int TABLE_ROWS_LIMIT = 50;

    /**
     * notice : some additional tables must be added manually while change database version.
     */
    private static final int DATABASE_VERSION = 5;

    private static final String TAG = "SPushDBHelper";

    /**
     * fromType of queryLatestItems, used to query max item id when upload push maxId to server
     */
    public static final int FROM_TYPE_UPLOAD_MAX_ID = 1;

    /**
     * fromType of queryLatestItems, used to query the latest notifications, then send msg to app
     */
    public static final int FROM_TYPE_NOTIFY = 2;

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed helper.
     */
    private static volatile SPushDBHelper mSPushDBHelper = null;

    public static SPushDBHelper getInstance(Context context) {
        if (mSPushDBHelper == null) {
            synchronized (SPushDBHelper.class) {
                if (mSPushDBHelper == null) {
                    // Built from the application context, so the process-wide singleton holds no
                    // reference to the caller's activity or service context.
                    mSPushDBHelper = new SPushDBHelper(context.getApplicationContext());
                }
            }
        }
        return mSPushDBHelper;
    }

    // ***************** table property string *****************
    private static final String KEY_ID = "id";
    private static final String KEY_CATE = "category";
    private static final String KEY_SUB_TYPE = "sub_type";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_ACTION_URL = "action_url";

    /**
     * json字符串, 参考 {@link PushItem.Remark}
     */
    private static final String KEY_REMARK = "remark";

    private static final String KEY_CREATE_TIME = "create_time";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_END_TIME = "end_time";

    @Deprecated
    private static final String KEY_USER_INFO = "user_info";


    private static final String KEY_PERIOD = "period";
    /**
     * Shown, read and deleted are 0/1 flags: writeItemToDb stores 0 for all three, and
     * setItemShown, setItemRead and setItemDeleted set them to 1.
     */
    private static final String KEY_SHOWN = "shown";
    private static final String KEY_READ = "read";
    private static final String KEY_DELETED = "deleted";

    /**
     * 消息通知显示状态
     */
    private static final String KEY_SHOW_STATUS = "show_status";

    /**
     * 推送消息的目标用户rid
     */
    private static final String KEY_TARGET_USER_RID = "target_user_rid";

    /**
     * 首页展示内容
     */
    private static final String KEY_SHOW_POSITION = "show_position";

    // ***************** sql strings *****************
    public String getCreateTableSql(String tableName) {
        // notice : some additional tables must be added manually while change database version.
        return "CREATE TABLE IF NOT EXISTS " + tableName + "("
                + KEY_ID + " INTEGER primary key, "
                + KEY_CATE + " TEXT NOT NULL, "
                + KEY_SUB_TYPE + " INTEGER, "
                + KEY_TITLE + " TEXT NOT NULL, "
                + KEY_CONTENT + " TEXT NOT NULL, "
                + KEY_ACTION_URL + " TEXT NOT NULL, "
                + KEY_REMARK + " TEXT, "
                + KEY_CREATE_TIME + " INTEGER, "
                + KEY_START_TIME + " INTEGER, "
                + KEY_END_TIME + " INTEGER, "
                + KEY_USER_INFO + " TEXT, "
                + KEY_PERIOD + " TEXT, "

                + KEY_SHOWN + " INTEGER, "
                + KEY_READ + " INTEGER, "
                + KEY_DELETED + " INTEGER, "
                + KEY_SHOW_STATUS + " INTEGER, "
                + KEY_TARGET_USER_RID + " INTEGER, "
                // 首页展示内容
                + KEY_SHOW_POSITION + " INTEGER "
                + ")";
    }

    /**
     * 创建表, 结构 v2
     */
    public String getCreateTableSqlV2(String tableName) {
        // Older layout without show_status, target_user_rid and show_position; onUpgrade uses it
        // only for version 1 databases, and the later ALTER steps add those three columns.
        return "CREATE TABLE IF NOT EXISTS " + tableName + "("
                + KEY_ID + " INTEGER primary key, "
                + KEY_CATE + " TEXT NOT NULL, "
                + KEY_SUB_TYPE + " INTEGER, "
                + KEY_TITLE + " TEXT NOT NULL, "
                + KEY_CONTENT + " TEXT NOT NULL, "
                + KEY_ACTION_URL + " TEXT NOT NULL, "
                + KEY_REMARK + " TEXT, "
                + KEY_CREATE_TIME + " INTEGER, "
                + KEY_START_TIME + " INTEGER, "
                + KEY_END_TIME + " INTEGER, "
                + KEY_USER_INFO + " TEXT, "
                + KEY_PERIOD + " TEXT, "

                + KEY_SHOWN + " INTEGER, "
                + KEY_READ + " INTEGER, "
                + KEY_DELETED + " INTEGER "
                + ")";
    }

    public String getDeleteTableSql(String tableName) {
        // IF EXISTS makes the drop a no-op when the table is already gone, so deleteTablesV4 does
        // not fail on a database that lacks it.
        return "DROP TABLE IF EXISTS " + tableName;
    }

    /**
     * add the show_status column to table_like, table_reply and the notify table.
     */
    private void addNotificationDisplayTypeFieldV3(SQLiteDatabase db) {
        // All three ALTERs share one transaction: setTransactionSuccessful is reached only if
        // every execSQL succeeds, so a failure rolls back the columns already added and the
        // exception reaches onUpgrade. table_like and table_reply must still exist here, which is
        // why onUpgrade runs this step before deleteTablesV4.
        db.beginTransaction();
        try {
            String sql = "ALTER TABLE `table_like` ADD COLUMN `show_status` INTEGER NOT NULL DEFAULT 0";
            db.execSQL(sql);
            sql = "ALTER TABLE `table_reply` ADD COLUMN `show_status` INTEGER NOT NULL DEFAULT 0";
            db.execSQL(sql);
            // The notify table name comes from tableNameRouter, e.g. "table_notify"; DEFAULT 0
            // gives rows already stored a 0 in the new column.
            sql = "ALTER TABLE " + tableNameRouter("notify") + " ADD COLUMN " + KEY_SHOW_STATUS + " INTEGER NOT NULL DEFAULT 0";
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Version 4 step: adds target_user_rid to the notify table only, in its own transaction.
     */
    private void addTargetUserRidFieldV4(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String sql = "ALTER TABLE " + tableNameRouter("notify") + " ADD COLUMN " + KEY_TARGET_USER_RID + " INTEGER NOT NULL DEFAULT 0";
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Version 5 step: adds show_position to the notify table; it is the last step of every upgrade
     * path in onUpgrade.
     */
    private void addShowPositonV5(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String sql = "ALTER TABLE " + tableNameRouter("notify") + " ADD COLUMN " + KEY_SHOW_POSITION + " INTEGER NOT NULL DEFAULT 0";
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除废弃表
     */
    private void deleteTablesV4(SQLiteDatabase db) {
        // Drops table_like and table_reply in one transaction; every upgrade path runs it after
        // addNotificationDisplayTypeFieldV3, so that step still finds both tables.
        db.beginTransaction();
        try {
            String sql = getDeleteTableSql("table_like");
            db.execSQL(sql);
            sql = getDeleteTableSql("table_reply");
            db.execSQL(sql);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * create table notify.
     */
    private void createTables(SQLiteDatabase db) {
        // Used only by onCreate: builds the notify table with the full current layout, so a fresh
        // database needs none of the ALTER steps. A column added in a later version has to go into
        // getCreateTableSql as well as into a new upgrade step.
        db.beginTransaction();
        try {
            String sql = getCreateTableSql(tableNameRouter("notify"));
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Version 2 step: creates table_like, table_reply and the notify table with the v2 layout; IF
     * NOT EXISTS leaves any notify table that already exists untouched.
     */
    private void createTablesV2(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String sql = getCreateTableSqlV2("table_like");
            db.execSQL(sql);
            sql = getCreateTableSqlV2("table_reply");
            db.execSQL(sql);
            sql = getCreateTableSqlV2(tableNameRouter("notify"));
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Private so instances come only from getInstance; SQLiteOpenHelper opens the file lazily and
     * calls onCreate or onUpgrade on the first getWritableDatabase.
     */
    private SPushDBHelper(Context context) {
        super(context, DATABASE_ITEM_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is new; an exception is logged and swallowed rather
        // than rethrown.
        try {
            createTables(db);
        } catch (Exception ex) {
            Log.e(TAG, "onCreate Exception=" + ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {

        // A downgrade returns without any change.
        if (oldVersion > currentVersion) {
            return;
        }

        // A stored version at or above DATABASE_VERSION needs no step.
        if (oldVersion >= DATABASE_VERSION) {
            return;
        }

        // Each case runs every step from the version after oldVersion through version 5, in order;
        // e.g. oldVersion 3 runs the v4 column, the v4 table drop and the v5 column. A version 6
        // would need its step appended to every case plus a new case 5. Exceptions from the steps
        // are not caught here and leave onUpgrade.
        switch (oldVersion) {
            case 1:
                // createTablesV2 makes sure table_like and table_reply exist so the v3 ALTERs on
                // them succeed; the v4 step drops them again.
                createTablesV2(db);
                addNotificationDisplayTypeFieldV3(db);
                addTargetUserRidFieldV4(db);
                deleteTablesV4(db);
                addShowPositonV5(db);
                break;

            case 2:
                addNotificationDisplayTypeFieldV3(db);
                addTargetUserRidFieldV4(db);
                deleteTablesV4(db);
                addShowPositonV5(db);
                break;

            case 3:
                addTargetUserRidFieldV4(db);
                deleteTablesV4(db);
                addShowPositonV5(db);
                break;
            case 4:
                addShowPositonV5(db);
                break;
        }
    }

    @Override
    public String tableNameRouter(String category) {
        // Returns null for a category PushItem.isCategoryLegal rejects; the query, write and
        // update methods treat a null or empty name as nothing to do. A legal category such as
        // "notify" becomes "table_notify".
        if (!PushItem.isCategoryLegal(category)) {
            return null;
        }
        return "table_" + category;
    }

    @Override
    public List<PushItem> queryNotDeletedItems(String category) {
        // An illegal category returns null, while an empty table or a failed query returns an
        // empty list.
        String tableName = tableNameRouter(category);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        List<PushItem> listItem = new ArrayList<PushItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        if (db != null) {
            // Leaves out rows with deleted = 1 and rows with show_status 2, newest id first; a
            // NULL in either column also drops the row, since a comparison with NULL is never true
            // in SQL.
            String dbStr = "select * from " + tableName + " where " + KEY_DELETED + " <> 1 "
                    + " and " + KEY_SHOW_STATUS + " <> 2 "
                    + " order by " + KEY_ID + " DESC";

            try {
                cursor = db.rawQuery(dbStr, null);
                // moveToFirst is false on an empty result, so the do/while only runs with a
                // current row; rows readFromCursor cannot turn into an item are skipped.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        PushItem item = readFromCursor(cursor);
                        if (item != null) {
                            listItem.add(item);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Closed after the try, so the cursor is released whether the loop finished or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return listItem;
    }

    @Override
    public List<PushItem> queryNotDeletedItems() {
        // Reads the notify category, then drops items whose remark has hideMsgCenter == 1; a null
        // from the overload becomes an empty list, so this never returns null.
        List<PushItem> items = queryNotDeletedItems("notify");
        List<PushItem> item = new ArrayList<PushItem>();
        if (items != null && items.size() > 0) {
            for (PushItem pushItem : items) {
                PushItem.Remark remark = pushItem.remark;
                if (remark != null && remark.hideMsgCenter == 1) {
                    // 消息中心不显示
                    continue;
                }
                item.add(pushItem);
            }
        }
        return item;
    }

    @Override
    public List<PushItem> queryLatestItems(String category, int latestItemsCount, int fromType) {
        String tableName = tableNameRouter(category);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        List<PushItem> listItem = new ArrayList<PushItem>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        if (db != null) {
            // Picks the latestItemsCount highest ids through a subquery; e.g. a count of 1 gives
            // only the row with the largest id, which getPushItemMaxId in SPushRepository relies
            // on. The outer query passes no orderBy.
            String idSql = KEY_ID + " in (select " + KEY_ID + " " + "from " + tableName + " " + "order by " + KEY_ID + " desc " + "limit " + latestItemsCount + ")";
            String sqlMaxId = idSql;
            // FROM_TYPE_NOTIFY skips rows with show_status 1 before taking the newest ids, so
            // those rows do not count toward the limit; FROM_TYPE_UPLOAD_MAX_ID and any other
            // value keep the unfiltered subquery.
            if (fromType == FROM_TYPE_NOTIFY) {
                sqlMaxId = KEY_ID + " in (select " + KEY_ID + " " + "from " + tableName + " "
                        + "where " + KEY_SHOW_STATUS + " <> 1 "
                        + "order by " + KEY_ID + " desc " + "limit " + latestItemsCount + ")";
            } else if (fromType == FROM_TYPE_UPLOAD_MAX_ID) {
                //no op
            } else {
                sqlMaxId = idSql;
            }

            try {
                // Null columns return every column, which readFromCursor needs.
                cursor = db.query(tableName, null, sqlMaxId, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {

                        PushItem item = readFromCursor(cursor);
                        if (item != null) {
                            listItem.add(item);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return listItem;
    }

    /**
     * write a pushItem to db.
     */
    @Override
    public void writeItemToDb(PushItem pushItem) {
        // Null items and illegal categories are ignored without any signal.
        if (pushItem == null) {
            return;
        }

        String tableName = tableNameRouter(pushItem.category);
        if (TextUtils.isEmpty(tableName)) {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // A stored row with the same id and sub type means the item is already there, so
            // nothing is written; the quoted sub type still matches the INTEGER column through
            // SQLite type affinity. Because id is the primary key, a row with the same id but
            // another sub type makes db.insert fail and return -1 without throwing.
            Cursor cursor = db.query(tableName, new String[]{KEY_ID}, KEY_ID + "=" + pushItem.id + " AND " + KEY_SUB_TYPE + "='" + pushItem.subType + "'", null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put(KEY_ID, pushItem.id);
                contentValues.put(KEY_CATE, pushItem.category);
                contentValues.put(KEY_SUB_TYPE, pushItem.subType);
                contentValues.put(KEY_TITLE, pushItem.title);
                contentValues.put(KEY_CONTENT, pushItem.content);
                contentValues.put(KEY_ACTION_URL, pushItem.actionUrl);
                // A missing remark is stored as an empty string; readFromCursor passes the stored
                // text to PushItem.Remark.parseJson.
                contentValues.put(KEY_REMARK, (pushItem.remark == null ? "" : pushItem.remark.toString()));
                contentValues.put(KEY_CREATE_TIME, pushItem.createTime);
                contentValues.put(KEY_START_TIME, pushItem.startTime);
                contentValues.put(KEY_END_TIME, pushItem.endTime);
                contentValues.put(KEY_PERIOD, pushItem.period);

                // Every new row starts not shown, not read and not deleted; the flags change later
                // only through updateItemProperty.
                contentValues.put(KEY_SHOWN, 0);
                contentValues.put(KEY_READ, 0);
                contentValues.put(KEY_DELETED, 0);
                contentValues.put(KEY_SHOW_STATUS, pushItem.showStatus);
                // A missing targetUser or showPosition is stored as 0, the same value the upgrade
                // steps give old rows.
                contentValues.put(KEY_TARGET_USER_RID, pushItem.targetUser == null ? 0 : pushItem.targetUser.rid);
                contentValues.put(KEY_SHOW_POSITION, pushItem.showPosition == null ? 0 : pushItem.showPosition.homePage);

                db.insert(tableName, null, contentValues);
                // keep only the newest TABLE_ROWS_LIMIT rows
                String dbStr = KEY_ID + " NOT in (select " + KEY_ID + " from  " + tableName + " order by " + KEY_ID + " desc limit " + TABLE_ROWS_LIMIT + " ))";
                // Trimming runs after every insert: rows whose id is not among the
                // TABLE_ROWS_LIMIT (50) largest are deleted, e.g. with ids 1 to 51 stored, id 1
                // goes. It ranks by id, not insert time, so a new item whose id is below all 50
                // kept ones is removed at once. The leading "(" pairs with the extra closing
                // parenthesis at the end of dbStr.
                int returnInt = db.delete(tableName, "(" + dbStr, null);
                // The branch for an existing row closes the cursor above; this one closes it here.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 从游标中读pushitem对象。
     */
    private PushItem readFromCursor(Cursor cursor) {
        // Any exception while reading columns or building the item returns null, which every
        // caller skips. NULL integer columns read as 0, and targetUser and showPosition are always
        // created from those ints.
        try {

            long id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
            String category = cursor.getString(cursor.getColumnIndex(KEY_CATE));
            int subType = cursor.getInt(cursor.getColumnIndex(KEY_SUB_TYPE));
            String title = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
            String content = cursor.getString(cursor.getColumnIndex(KEY_CONTENT));
            String actionUrl = cursor.getString(cursor.getColumnIndex(KEY_ACTION_URL));

            String remark = cursor.getString(cursor.getColumnIndex(KEY_REMARK));

            long createTime = cursor.getLong(cursor.getColumnIndex(KEY_CREATE_TIME));
            long startTime = cursor.getLong(cursor.getColumnIndex(KEY_START_TIME));
            long endTime = cursor.getLong(cursor.getColumnIndex(KEY_END_TIME));
            String strPeriod = cursor.getString(cursor.getColumnIndex(KEY_PERIOD));
            int shown = cursor.getInt(cursor.getColumnIndex(KEY_SHOWN));
            int read = cursor.getInt(cursor.getColumnIndex(KEY_READ));
            int deleted = cursor.getInt(cursor.getColumnIndex(KEY_DELETED));
            int showStatus = cursor.getInt(cursor.getColumnIndex(KEY_SHOW_STATUS));
            int targetUserRid = cursor.getInt(cursor.getColumnIndex(KEY_TARGET_USER_RID));
            int showPosition = cursor.getInt(cursor.getColumnIndex(KEY_SHOW_POSITION));

            PushItem item = new PushItem();
            item.id = id;
            item.category = category;
            item.subType = subType;
            item.title = title;
            item.content = content;
            item.actionUrl = actionUrl;
            item.remark = PushItem.Remark.parseJson(remark);

            item.createTime = createTime;
            item.startTime = startTime;
            item.endTime = endTime;
            item.period = strPeriod;

            item.shown = shown;
            item.read = read;
            item.deleted = deleted;
            item.showStatus = showStatus;
            item.targetUser = new PushItem.TargetUser(targetUserRid);
            item.showPosition = new PushItem.ShowPosition(showPosition);

            return item;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * setItemShown, setItemDeleted and setItemRead each set one flag to 1 for the row with the
     * given id; none of them resets a flag to 0.
     */
    @Override
    public void setItemShown(String category, long itemIndex) {
        updateItemProperty(category, itemIndex, KEY_SHOWN, 1);
    }

    @Override
    public void setItemDeleted(String category, long itemIndex) {
        updateItemProperty(category, itemIndex, KEY_DELETED, 1);
    }

    @Override
    public void setItemRead(String category, long itemIndex) {
        updateItemProperty(category, itemIndex, KEY_READ, 1);
    }

    /**
     * update property value for item .
     */
    private void updateItemProperty(String category, long index, String key, int value) {
        // An illegal category makes the update a no-op.
        String tableName = tableNameRouter(category);
        if (TextUtils.isEmpty(tableName)) {
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {

            // id is the primary key, so at most one row changes, and an unknown id changes
            // nothing; key and value come only from the three setters above.
            String dbStr = "update " + tableName + " set " + key + " = " + value + " where " + KEY_ID + " = " + index;

            try {
                db.execSQL(dbStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void close() {
        // getWritableDatabase opens the database, creating or upgrading it if needed, before it is
        // closed; a later call on this shared helper opens it again.
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            db.close();
        }
    }
}
