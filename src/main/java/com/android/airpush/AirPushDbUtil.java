/*
 * Loads the stored push items for display without blocking the caller. getInfoFromPushDb reads
 * every non-deleted row on a new thread, turns each row into a BaseBean and posts the list to
 * CallBack through mHandler. An empty table, a null cursor and an exception all yield null
 * instead. Because mHandler is created with the instance, callbacks run on the looper of the
 * thread that first called getInstance, which must have one.
 */
package com.android.airpush;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.android.airpush.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class AirPushDbUtil {

    private static AirPushDbUtil mAirPushDbUtil = null;
    private static final String TAG = "AirPushDbUtil";

    private AirPushDbUtil() {
    }

    public static AirPushDbUtil getInstance() {
        if (mAirPushDbUtil == null) {
            synchronized (AirPushDbUtil.class) {
                if (mAirPushDbUtil == null) {
                    mAirPushDbUtil = new AirPushDbUtil();
                }
            }
        }
        return mAirPushDbUtil;
    }

    /**
     * Holds the most recent list built by getInfoFromPushDb, written from the worker thread.
     */
    private List<BaseBean> mList;

    /**
     * The no-argument Handler binds to the current thread's Looper, so the first getInstance call
     * decides where callbacks run.
     */
    Handler mHandler = new Handler();

    public void getInfoFromPushDb(final Context ctx, final CallBack callBack) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cursor cursor = AirPushDBHelper.getInstance(ctx).queryAllData();
                    if (cursor != null) {
                        final List<BaseBean> list = new ArrayList<>();
                        // mList is assigned before any rows are added, so it grows while the loop
                        // runs.
                        mList = list;

                        if (cursor.moveToFirst()) {
                            do {
                                // Columns are looked up by name for each row, and the values are
                                // copied into the bean so the cursor can be closed afterwards.
                                String data = cursor.getString(cursor.getColumnIndex("data"));

                                Log.d(TAG, "data = " + data);
                                int index_ = cursor.getInt(cursor.getColumnIndex("index_"));
                                int show = cursor.getInt(cursor.getColumnIndex("show"));
                                int read = cursor.getInt(cursor.getColumnIndex("read"));
                                String type = cursor.getString(cursor.getColumnIndex("type"));

                                BaseBean baseBean = new BaseBean();
                                baseBean.setIndex_(index_);
                                baseBean.setType(type);
                                baseBean.setRead(read);
                                baseBean.setShow(show);
                                baseBean.setData(data);

                                list.add(baseBean);

                            } while (cursor.moveToNext());

                            if (callBack != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.querryOver(list);
                                    }
                                });
                            }
                        } else {
                            // A table with no rows yields null, not an empty list.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.querryOver(null);
                                }
                            });
                        }
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.querryOver(null);
                            }
                        });
                    }

                    // Closed only after the list is built, because the posted callback reads
                    // list, not the cursor.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }

                } catch (Exception e) {
                    // Any failure while reading also ends in null, delivered on the handler's
                    // thread.
                    e.printStackTrace();
                    Log.d(TAG, "getInfoFromPushDb = " + e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.querryOver(null);
                        }
                    });
                }

            }
        }).start();
    }


    /**
     * Receives the rows ordered by index_ descending, or null when there are none.
     */
    public interface CallBack {
        void querryOver(List<BaseBean> mList);
    }


}
