/*
 * Loads the stored games for the view's category on a ThreadPool worker and hands them to the view
 * on the UI thread.
 */
package com.galtenor.kxqp.ui.presenter;

import android.content.Context;

import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.presenter.base.BasePresenter;
import com.galtenor.kxqp.ui.repository.MyGameRepository;

import java.util.ArrayList;

import org.json.JSONArray;

public class DownloadPresenter implements BasePresenter {
    Context mContext;
    Viewer mView;

    public DownloadPresenter(Context context, Viewer viewer) {
        this.mContext = context;
        this.mView = viewer;
    }

    @Override
    public void initData(int loadType) {
        // loadType is ignored; every call runs the same query.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // getCategoryId runs on the worker thread, not the UI thread.
                final ArrayList<GameInfo> gameInfos = new MyGameRepository.Builder()
                        .setType(mView.getCategoryId())
                        .build(mContext);

                JSONArray array = new JSONArray();
                for (GameInfo info :
                        gameInfos) {
                    array.put(info.packageName);
                }

                ThreadPool.ui(new Runnable() {
                    @Override
                    public void run() {
                        // The final list is captured by the UI runnable and passed on as built,
                        // even when empty.
                        mView.setData(gameInfos);
                    }
                });
            }
        });
    }

    public interface Viewer {
        int getCategoryId();

        void setData(ArrayList<GameInfo> gameInfos);
    }
}
