/*
 * Gives one shared access point to two SQLite stores: the game_info table in game.db, keyed by
 * package, uid and type and holding an info string, and the search history table in search.db.
 * Game rows are read through callbacks. query and queryAll build a WHERE clause with getSelect,
 * run it, and hand the cursor to a DownDao.Callback, which Execute turns into one call per row.
 * update and fillInfo are built on those queries, either upserting a row or copying its info into
 * the caller's bean. The history methods are synchronized and add, list, remove or clear plain
 * names.
 */
package com.galtenor.kxqp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.network.multi.db.DownDao;

import java.util.ArrayList;
import java.util.List;

public class GameDao {

    private static final String TAG = "GameDao";
    /**
     * Created lazily on the first getInstance call; later calls return it and ignore their
     * context.
     */
    private static GameDao instance;
    private GameSQLite gameSQLite;
    private GameOpenHelper gameOpenHelper;

    private GameDao(Context context) {
        // Keeping the application context means the helper does not retain whatever Activity was
        // passed in.
        this.gameSQLite = new GameSQLite(context.getApplicationContext(), GameSQLite.DB_NAME);
        this.gameOpenHelper = GameOpenHelper.getInstance(context);
    }

    public static GameDao getInstance(Context context) {
        if (instance == null) {
            instance = new GameDao(context);
        }
        return instance;
    }


    /**
     * 更新数据库数据
     */
    public void update(final GameDbInfo bean) {
        // Works as an upsert. The matching rows are counted in the query callback, then a new row
        // is inserted when none exist; otherwise info and type are updated on the matches. Because
        // query catches exceptions, a failure before the callback runs writes nothing.
        query(bean, new DownDao.Callback() {
            @Override public void exec(Cursor cursor) {
                SQLiteDatabase db = gameSQLite.getWritableDatabase();
                String[] params = {bean.pkg, bean.uid, bean.getType()};
                String[] cols = {GameSQLite.COL_PKG, GameSQLite.COL_UID, GameSQLite.COL_TYPE};
                String select = getSelect(params, cols);

                // 获取查询到的数据数
                int count = 0;
                // Counting by iteration uses up the cursor; only the count is needed afterwards.
                while (cursor.moveToNext()) {
                    count++;
                }
                cursor.close();

                ContentValues values = new ContentValues();
                values.put(GameSQLite.COL_INFO, bean.getInfo());
                values.put(GameSQLite.COL_TYPE, bean.getType());

                try {
                    // pkg and uid are added only on insert, since an update's WHERE clause already
                    // fixes them.
                    if (count == 0) {
                        values.put(GameSQLite.COL_PKG, bean.pkg);
                        values.put(GameSQLite.COL_UID, bean.uid);

                        // Writes hold the singleton's monitor, the same lock taken by the
                        // synchronized history methods.
                        synchronized (instance) {
                            db.insert(GameSQLite.TABLE_NAME, null, values);
                        }
                    } else {
                        int result = -1;
                        synchronized (instance) {
                            result = db.update(GameSQLite.TABLE_NAME, values, select, params);
                        }
                        // 更新后返回更行数据的条数
                        Log.d(TAG, "update: " + result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除数据
     */
    public void delete(GameDbInfo bean) {
        // Deletes rows matching pkg, uid and type. A % in any of them becomes a LIKE match, so a
        // lone % matches every value in that non-null column. Errors are printed and ignored.
        try {
            String[] params = {bean.pkg, bean.uid, bean.getType()};
            String[] cols = {GameSQLite.COL_PKG, GameSQLite.COL_UID, GameSQLite.COL_TYPE};
            String select = getSelect(params, cols);

            SQLiteDatabase db = gameSQLite.getWritableDatabase();
            db.delete(GameSQLite.TABLE_NAME, select, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询指定pkg、uid和type的数据
     */
    public void query(GameDbInfo bean, DownDao.Callback callback) {
        // Runs the query synchronously and calls the callback on the caller's thread before the
        // cursor is closed, so the callback must not keep the cursor. Exceptions, including ones
        // thrown inside the callback, are caught and printed.
        try {
            //查询匹配的数据
            String[] params = {bean.pkg, bean.uid, bean.getType()};
            String[] cols = {GameSQLite.COL_PKG, GameSQLite.COL_UID, GameSQLite.COL_TYPE};
            String selection = getSelect(params, cols);

            SQLiteDatabase db = gameSQLite.getWritableDatabase();
            Cursor cursor = db.query(GameSQLite.TABLE_NAME, null, selection, params, null, null, null);
            callback.exec(cursor);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询指定uid和type的所有数据
     */
    public void queryAll(GameDbInfo bean, DownDao.Callback callback) {
        // Same as query but ignores pkg, so it returns every row for the bean's uid and type.
        try {
            //查询匹配的数据
            String[] params = {bean.uid, bean.getType()};
            String[] cols = {GameSQLite.COL_UID, GameSQLite.COL_TYPE};
            String selection = getSelect(params, cols);

            SQLiteDatabase db = gameSQLite.getWritableDatabase();
            Cursor cursor = db.query(GameSQLite.TABLE_NAME, null, selection, params, null, null, null);
            callback.exec(cursor);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an AND-joined WHERE clause with one placeholder per column, paired by index with
     * params, so params must be at least as long as cols. A param equal to % uses like instead of
     * =. For example, params {"com.x", "7", "%"} with the pkg, uid, type columns give pkg = ? AND
     * uid = ? AND type like ?.
     */
    private String getSelect(String[] params, String[] cols) {
        StringBuffer selection = new StringBuffer();

        for (int i = 0; i < cols.length; i++) {
            if (i != 0) {
                selection.append(" AND ");
            }

            selection.append(cols[i]);

            if (TextUtils.equals(params[i], "%")) {
                selection.append(" like ?");
            } else {
                selection.append(" = ?");
            }
        }
        return selection.toString();
    }

    /**
     * Callback adapter that walks the cursor from its first row and passes each row's pkg, uid,
     * type and info to the abstract exec. result is a flag that subclasses may set; it is read
     * after the synchronous query returns.
     */
    public abstract static class Execute implements DownDao.Callback {
        boolean result = false;

        @Override public void exec(Cursor cursor) {
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop body
                // never runs.
                cursor.moveToFirst();
                int pkgCol = -1;
                int uidCol = -1;
                int typeCol = -1;
                int infoCol = -1;

                while (!cursor.isAfterLast()) {
                    // Column indexes are looked up once, on the first row, and reused for the
                    // rest.
                    if (pkgCol == -1) {
                        pkgCol = cursor.getColumnIndex(GameSQLite.COL_PKG);
                        uidCol = cursor.getColumnIndex(GameSQLite.COL_UID);
                        typeCol = cursor.getColumnIndex(GameSQLite.COL_TYPE);
                        infoCol = cursor.getColumnIndex(GameSQLite.COL_INFO);
                    }
                    exec(cursor.getString(pkgCol), cursor.getString(uidCol), cursor.getString(typeCol), cursor.getString(infoCol));
                    cursor.moveToNext();
                }
            }
        }

        protected abstract void exec(String pkg, String uid, String type, String info);
    }

    /**
     * 为bean填充他的info，所以bean的pkg、uid、type应该填写准确
     */
    public boolean fillInfo(GameDbInfo bean) {
        //我们希望通过传进来的信息增加更多的信息，比如拿到info
        final GameDbInfo fillBean = bean;
        // With pkg __all__, every row for the uid and type is accepted, so the info of the last
        // row read ends up in the bean. Otherwise only an exact pkg, uid and type match is copied.
        // result becomes true once any row is copied and stays false when nothing matches or the
        // query fails.
        Execute realExecute = new Execute() {
            @Override protected void exec(String pkg, String uid, String type, String info) {
                if ("__all__".equals(fillBean.pkg) ||
                        TextUtils.equals(pkg, fillBean.pkg) && TextUtils.equals(uid, fillBean.uid) && TextUtils.equals(type, fillBean.getType())) {
                    fillBean.setInfo(info);
                    result = true;
                }
            }
        };
        Execute execute = realExecute;

        if ("__all__".equals(bean.pkg)) {
            queryAll(bean, execute);
        } else {
            query(bean, execute);
        }
        return execute.result;
    }

    /**
     * Returns the stored names in query order; column 1 is name because _id is column 0. The
     * database is closed afterwards, and the next getWritableDatabase call reopens it.
     */
    public synchronized List<String> queryAllHistory() {
        SQLiteDatabase db = gameOpenHelper.getWritableDatabase();
        List<String> result = new ArrayList<>();
        Cursor cursor = db.query(GameOpenHelper.HISTORY, null, null, null, null, null, null,
                null);
        while (cursor.moveToNext()) {
            result.add(cursor.getString(1));
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Stores a trimmed name only once. A name already present returns true without inserting, an
     * empty or null name returns false, and otherwise the insert result is returned; for example,
     * " abc " is saved as "abc".
     */
    public synchronized boolean addHistory(String name) {
        if (!TextUtils.isEmpty(name)) {

            name = name.trim();
            if (queryAllHistory().contains(name)) {
                return true;
            }

            List<String> list = new ArrayList<>();
            list.add(name);

            return addAllList(GameOpenHelper.HISTORY, list);
        }
        return false;
    }

    /**
     * Deletes by exact name and returns the number of rows removed; unlike addHistory, it does not
     * trim the name first.
     */
    public synchronized int removeHistory(String name) {
        SQLiteDatabase db = gameOpenHelper.getWritableDatabase();
        return db.delete(GameOpenHelper.HISTORY, GameOpenHelper.COLUMN_NAME + "=?", new String[] {
                name});
    }

    public synchronized void clearHistory() {
        clearList(GameOpenHelper.HISTORY);
    }

    private synchronized void clearList(String tableName) {
        SQLiteDatabase db = gameOpenHelper.getWritableDatabase();
        db.delete(tableName, null, null);
    }

    /**
     * Inserts each entry as a name row. Returns false for a null or empty list, or when any insert
     * returns -1, though the remaining rows are still inserted.
     */
    private synchronized boolean addAllList(String tableName, List<String> list) {
        if (list == null || list.size() == 0) {
            return false;
        }

        boolean success = true;

        SQLiteDatabase db = gameOpenHelper.getWritableDatabase();
        for (int i = 0; i < list.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(GameOpenHelper.COLUMN_NAME, list.get(i));
            long id = db.insert(tableName, null, values);
            if (id == -1) {
                success = false;
            }
        }
        db.close();

        return success;
    }
}
