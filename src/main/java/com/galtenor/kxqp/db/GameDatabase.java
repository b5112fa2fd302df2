/*
 * Keeps two kinds of data. Per-package records live in the "game_info" table of game.db through
 * GameSQLite, keyed by pkg, uid and type. A list of search-history names lives in the "history"
 * table of search.db through SearchDbHelper. Game queries build their selection with
 * buildWhereClause and hand the cursor to a DbCursorCallback. RowCallback splits each row into its
 * four string columns, and fillInfo uses it to copy matching info into a GameDbInfo. update first
 * queries the key, then updates the found rows or inserts a new one. History methods synchronize
 * on the instance, and update's writes lock the shared INSTANCE.
 */
package com.galtenor.kxqp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import common.DbHelper.DbCursorCallback;

public class GameDatabase {

    /**
     * Set by getInstance on its first call; peekInstance returns it as is, so it is null until
     * getInstance has run once.
     */
    public static GameDatabase INSTANCE;

    public GameSQLite gameHelper;
    public SearchDbHelper searchHelper;

    /**
     * Both helpers receive the application context, so this long-lived object keeps no reference
     * to the caller's own context.
     */
    public GameDatabase(Context ctx) {
        gameHelper = new GameSQLite(ctx.getApplicationContext(), "game.db");
        searchHelper = SearchDbHelper.getInstance(ctx.getApplicationContext());
    }

    public static GameSQLite getGameHelper(GameDatabase database) {
        return database.gameHelper;
    }

    public static String getWhereClause(GameDatabase database, String[] args, String[] conditions) {
        return database.buildWhereClause(args, conditions);
    }

    /**
     * Only the first call's context is used; later calls ignore ctx and return the stored object.
     */
    public static GameDatabase getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new GameDatabase(ctx);
        }
        return INSTANCE;
    }

    public static GameDatabase peekInstance() {
        return INSTANCE;
    }

    /**
     * Deletes every row whose pkg, uid and type match. A "%" value becomes a LIKE match, so
     * GameDbInfo("%","%","%") builds "pkg like ? AND uid like ? AND type like ?" and removes all
     * rows. Errors are printed and swallowed.
     */
    public void delete(final GameDbInfo info) {
        try {
            String[] args = {info.pkg, info.uid, info.getType()};
            String selection = buildWhereClause
                    (args, new String[]{"pkg", "uid", "type"});
            SQLiteDatabase database = gameHelper.getWritableDatabase();
            database.delete("game_info", selection, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if at least one row matched. Each match calls setInfo, so with two matches "a"
     * then "b", info ends as "b" and allInfo gains both.
     */
    public boolean fillInfo(final GameDbInfo gameInfo) {
        RowCallback callback = new RowCallback() {
            @Override
            public void exec(String pkg, String uid, String type, String info) {
                // With "__all__" every row from the uid/type query counts. Otherwise rows are
                // compared literally, so a "%" key widens the SQL query, but a row only counts if
                // its value equals "%" itself.
                if ("__all__".equals(gameInfo.pkg)
                        || TextUtils.equals(pkg, gameInfo.pkg) && TextUtils.equals(uid, gameInfo.uid) &&
                        (TextUtils.equals(type, gameInfo.getType()))) {
                    gameInfo.setInfo(info);
                    result = true;
                }
            }
        };
        // "__all__" matches every package, so only uid and type narrow the query
        if ("__all__".equals(gameInfo.pkg)) {
            queryByUidAndType(gameInfo, callback);
        } else {
            query(gameInfo, callback);
        }
        return callback.result;
    }

    /**
     * Adapts a raw cursor to one call per row. fillInfo reads result after the query has returned.
     */
    public abstract static class RowCallback implements DbCursorCallback {

        boolean result = false;

        @Override
        public void exec(Cursor cursor) {
            // A null cursor means no rows. On an empty cursor moveToFirst fails and isAfterLast is
            // true, so the loop body never runs.
            if (cursor != null) {
                cursor.moveToFirst();
                int pkgCol = -1, uidCol = -1, nameCol = -1, infoCol = -1;
                while (!cursor.isAfterLast()) {
                    // Column indexes are looked up once, on the first row, and reused for every
                    // later row.
                    if (pkgCol == -1) {
                        pkgCol = cursor.getColumnIndex("pkg");
                        uidCol = cursor.getColumnIndex("uid");
                        nameCol = cursor.getColumnIndex("type");
                        infoCol = cursor.getColumnIndex("info");
                    }
                    exec(cursor.getString(pkgCol), cursor.getString(uidCol), cursor
                            .getString(nameCol), cursor.getString(infoCol));
                    cursor.moveToNext();
                }
            }
        }

        /**
         * The third argument carries the value of the type column.
         */
        public abstract void exec(String pgk, String uid, String name, String info);
    }

    /**
     * Selects rows matching pkg, uid and type, passes the cursor to the callback, then closes it
     * here. Callbacks must finish with the cursor before returning.
     */
    public void query(GameDbInfo info, DbCursorCallback callback) {
        try {
            String[] args = {info.pkg, info.uid, info.getType()};
            String selection = buildWhereClause
                    (args, new String[]{"pkg", "uid", "type"});
            SQLiteDatabase database = gameHelper.getWritableDatabase();
            Cursor cursor = database.query("game_info", null, selection, args, null, null,
                    null);
            callback.exec(cursor);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert-or-update. The existence check and the write happen inside the query callback, while
     * the lookup cursor is still available.
     */
    public void update(final GameDbInfo gameInfo) {
        query(gameInfo, new DbCursorCallback() {
            @Override
            public void exec(Cursor cursor) {
                SQLiteDatabase writableDatabase = getGameHelper(GameDatabase.this).getWritableDatabase();
                String[] args = {gameInfo.pkg, gameInfo.uid, gameInfo.getType()};
                String selection = buildWhereClause(args, new String[]{"pkg", "uid",
                        "type"});
                // From the before-first position, moveToNext is true exactly when at least one row
                // matched.
                boolean b = cursor.moveToNext();
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("info", gameInfo.getInfo());
                // An update rewrites info and type on every matched row, and with "%" arguments
                // that can be many rows. An insert also needs the pkg and uid columns.
                values.put("type", gameInfo.getType());
                try {
                    if (b) {
                        synchronized (GameDatabase.peekInstance()) {
                            int result = writableDatabase.update("game_info", values, selection, args);
                            new StringBuilder().append("update: ").append(result);
                        }
                    } else {
                        values.put("pkg", gameInfo.pkg);
                        values.put("uid", gameInfo.uid);
                        synchronized (GameDatabase.peekInstance()) {
                            writableDatabase.insert("game_info", null, values);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null or empty input returns false. The text is trimmed first, and an exact duplicate of a
     * stored name returns true without inserting again.
     */
    public synchronized boolean addHistory(String history) {
        if (!TextUtils.isEmpty(history)) {
            history = history.trim();
            if (getHistory().contains(history)) {
                return true;
            }
            List<String> returnList = new ArrayList<>();
            returnList.add(history);
            return insertNames("history", returnList);
        }
        return false;
    }

    /**
     * Reads column 1 of every row, which is "name" because SearchDbHelper creates the table as _id
     * then name. The list is in the order SQLite returns, since no ORDER BY is given.
     */
    public synchronized List<String> getHistory() {
        SQLiteDatabase writableDatabase = searchHelper.getWritableDatabase();
        List<String> returnList = new ArrayList<>();
        Cursor cursor = writableDatabase.query("history", null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            returnList.add(cursor.getString(1));
        }
        cursor.close();
        writableDatabase.close();
        return returnList;
    }

    /**
     * Deletes rows whose name equals the argument exactly and returns how many were removed.
     */
    public synchronized int removeHistory(String history) {
        SQLiteDatabase writableDatabase = searchHelper.getWritableDatabase();
        return writableDatabase.delete("history", "name=?", new String[]{history});
    }

    public synchronized void clearHistory() {
        clearTable("history");
    }

    /**
     * Null or empty lists return false. Each name is inserted on its own, so one failure (-1)
     * makes the result false but does not stop the remaining inserts.
     */
    public final synchronized boolean insertNames(String table, List<String> list) {
        if (list != null) {
            if (list.size() == 0) {
                return false;
            }
            boolean insertSuccessful = true;
            SQLiteDatabase writableDatabase = searchHelper.getWritableDatabase();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("name", list.get(i));
                long insert = writableDatabase.insert(table, null, values);
                if (insert == -1) {
                    insertSuccessful = false;
                }
            }

            writableDatabase.close();
            return insertSuccessful;
        }
        return false;
    }

    /**
     * Deleting with a null where clause removes every row of the named table.
     */
    public final synchronized void clearTable(String table) {
        SQLiteDatabase writableDatabase = searchHelper.getWritableDatabase();
        writableDatabase.delete(table, null, null);
    }

    /**
     * Joins one "column = ?" per condition with AND, using "like ?" when the matching argument is
     * "%". For example, args {"a","%","game"} give "pkg = ? AND uid like ? AND type = ?". Values
     * stay bound parameters, and args needs at least as many entries as conditions.
     */
    public final String buildWhereClause(String[] args, String[] conditions) {
        StringBuffer whereClause = new StringBuffer();
        for (int i = 0; i < conditions.length; i++) {
            if (i != 0) {
                whereClause.append(" AND ");
            }
            whereClause.append(conditions[i]);
            // a "%" argument acts as a wildcard
            if (TextUtils.equals(args[i], "%")) {
                whereClause.append(" like ?");
            } else {
                whereClause.append(" = ?");
            }
        }
        return whereClause.toString();
    }

    /**
     * Same as query, but leaves pkg out of the selection, so rows of every package with this uid
     * and type are returned.
     */
    public void queryByUidAndType(GameDbInfo info, DbCursorCallback callback) {
        try {
            String[] args = {info.uid, info.getType()};
            String selection = buildWhereClause
                    (args, new String[]{"uid", "type"});
            SQLiteDatabase database = gameHelper.getWritableDatabase();
            Cursor cursor = database.query("game_info", null, selection, args, null, null,
                    null);
            callback.exec(cursor);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
