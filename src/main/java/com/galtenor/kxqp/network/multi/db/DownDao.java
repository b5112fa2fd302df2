/*
 * Stores one download record per file path in SQLite. A lazily created singleton owns the
 * DownSQLite helper. query looks up a path and passes the cursor synchronously to a Callback.
 * update and resetBean build on it: one writes the bean's info and URL, the other restores a bean
 * from a stored row whose URL still matches.
 */
package com.galtenor.kxqp.network.multi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.network.multi.down.model.DownBean;

public class DownDao {
    private static final String TAG = "DownDao";
    private DownSQLite downSQLite;

    private DownDao(Context context) {
        downSQLite = new DownSQLite(context.getApplicationContext(), DownSQLite.DB_NAME);
    }

    private static DownDao instance;
    public static DownDao getInstance(Context context) {
        // Created on first call; contexts passed to later calls are ignored.
        if(instance == null) {
            instance = new DownDao(context);
        }
        return instance;
    }

    public interface Callback {
        void exec(Cursor cursor);
    }

    public void update(final DownBean bean) {
        query(bean.mDownInfo.filePath, new Callback() {
            @Override
            public void exec(Cursor cursor) {
                SQLiteDatabase db = downSQLite.getWritableDatabase();
                String where = String.format("%s=?", DownSQLite.COL_FILEPATH);
                String[] args = {
                  bean.mDownInfo.filePath
                };
                // Only whether a row exists is read, and the cursor is closed before any write.
                boolean find = cursor.moveToNext();
                cursor.close();
                // A cancelled bean writes nothing, so any existing row stays as it was.
                if(bean.cancel) {
                    Log.d(TAG, "exec: " + bean.getIndentification() + "\t" + bean.cancel);
                    return;
                }
                ContentValues values = new ContentValues();
                values.put(DownSQLite.COL_INFO, bean.getInfo().toString());
                values.put(DownSQLite.COL_URL, bean.mDownInfo.downloadUrl);
                // An existing row gets its info and URL overwritten; a new row also gets the path
                // as key. So the first update for a path inserts a row, and later ones change that
                // same row.
                if(find) {
                    db.update(DownSQLite.TABLE_NAME, values, where, args);
                }else {
                    values.put(DownSQLite.COL_FILEPATH, bean.mDownInfo.filePath);
                    db.insert(DownSQLite.TABLE_NAME, null, values);
                }
            }
        });


    }

    public void delete(String filePath) {
        Log.d(TAG, "delete: ");
        String where = String.format("%s=?", DownSQLite.COL_FILEPATH);
        String[] args = {
                filePath
        };
        SQLiteDatabase db = downSQLite.getWritableDatabase();
        db.delete(DownSQLite.TABLE_NAME, where, args);
    }

    /**
     * The cursor is closed right after the callback returns, so a callback must read it at once
     * and not keep it.
     */
    public void query(String filePath, Callback callback) {
        String where = String.format("%s=?", DownSQLite.COL_FILEPATH);
        String[] args = {
                filePath
        };
        SQLiteDatabase db = downSQLite.getWritableDatabase();
        Cursor query = db.query(DownSQLite.TABLE_NAME, null, where, args, null, null, null);
        callback.exec(query);
        query.close();
    }

    public void resetBean(final DownBean downBean) {
        query(downBean.mDownInfo.filePath, new Callback() {
            @Override
            public void exec(Cursor cursor) {
                boolean find = cursor.moveToNext();
                if(find) {
                    String path = cursor.getString(cursor.getColumnIndex(DownSQLite.COL_FILEPATH));
                    String url = cursor.getString(cursor.getColumnIndex(DownSQLite.COL_URL));
                    String info = cursor.getString(cursor.getColumnIndex(DownSQLite.COL_INFO));
                    // TextUtils.equals counts two nulls as equal; if the URLs differ, the row is
                    // left alone and the bean is not reset.
                    if (TextUtils.equals(downBean.mDownInfo.downloadUrl, url)) {
                        //url相同的情况下,重新设置
                        if(!downBean.resetInfo(info)) {
                            //重置不成功,删除本条目的信息
                            delete(path);
                        }
                    }
                }
            }
        });
    }
}
