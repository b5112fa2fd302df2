package common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galtenor.kxqp.network.multi.db.DownSQLite;

import app.download3.DownBean;

/**
 * The download rows (path, url, info) of the download manager: one row per file path holding the
 * bean's saved state, so that a download resumes where it stopped.
 */
public class DbHelper {

    public interface DbCursorCallback {
        void exec(Cursor cursor);
    }

    private static DbHelper instance;

    private final DownSQLite sqLite;

    private DbHelper(Context context) {
        sqLite = new DownSQLite(context.getApplicationContext(), DownSQLite.DB_NAME);
    }

    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    public void query(String filePath, DbCursorCallback callback) {
        SQLiteDatabase db = sqLite.getWritableDatabase();
        Cursor cursor = db.query(DownSQLite.TABLE_NAME, null, DownSQLite.COL_FILEPATH + "=?",
                new String[]{filePath}, null, null, null);
        try {
            callback.exec(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Saves the bean's state; a bean already removed (pending) is not written again. */
    public synchronized void update(final DownBean bean) {
        if (bean.pending) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(DownSQLite.COL_FILEPATH, bean.downInfo.filePath);
        values.put(DownSQLite.COL_URL, bean.downInfo.downloadUrl);
        values.put(DownSQLite.COL_INFO, bean.toJson().toString());
        sqLite.getWritableDatabase().insertWithOnConflict(DownSQLite.TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String filePath) {
        sqLite.getWritableDatabase().delete(DownSQLite.TABLE_NAME, DownSQLite.COL_FILEPATH + "=?",
                new String[]{filePath});
    }

    /** Restores the saved state of a download of the same URL; a row that doesn't fit is dropped. */
    public void reset(final DownBean bean) {
        query(bean.downInfo.filePath, new DbCursorCallback() {
            @Override
            public void exec(Cursor cursor) {
                if (cursor.moveToNext()
                        && TextUtils.equals(bean.downInfo.downloadUrl, cursor.getString(cursor.getColumnIndex(DownSQLite.COL_URL)))
                        && !bean.restoreFromJson(cursor.getString(cursor.getColumnIndex(DownSQLite.COL_INFO)))) {
                    delete(bean.downInfo.filePath);
                }
            }
        });
    }
}
