/*
 * Loads app categories on a private HandlerThread and reports either the list or a failure to the
 * view on the main thread. The worker thread lives until stopWorkThread, which also detaches the
 * view so that results posted afterwards are dropped.
 */
package com.galtenor.kxqp.ui.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.galtenor.kxqp.ui.data.model.AppCategory;
import com.galtenor.kxqp.ui.repository.RankingRepository;

import java.util.List;

/**
 * @Description 游戏库界面 分类游戏
 */
public class GameLibraryPresenter {

    private static final String TAG = "GameLibraryPresenter";

    private GameLibraryView mView;
    private Context mContext;
    private Handler mWorkHandler;
    private Handler mUIHandler;

    public GameLibraryPresenter(GameLibraryView view, Context context) {
        this.mView = view;
        this.mContext = context;
        // Each presenter starts its own thread, which keeps running until stopWorkThread quits its
        // looper.
        HandlerThread thread = new HandlerThread("RankingGroupPresenter");
        thread.start();
        mWorkHandler = new Handler(thread.getLooper());
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    public void getCategoryList() {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                RankingRepository.CategoryBuilder categoryBuilder = new RankingRepository.CategoryBuilder();
                // The builder's data field is cast without a check; a null value is treated as
                // failure.
                List<AppCategory> list = (List<AppCategory>) categoryBuilder.build(mContext).data;
                Log.d(TAG, "run: " + (list != null));

                if (list != null) {
                    //回调必须在UI线程,执行最终的UI操作
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The null check covers results that reach the main thread after
                            // stopWorkThread has cleared mView.
                            if (mView != null) {
                                sortList(list);
                                mView.setData(list);
                            }
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null) {
                                mView.showFailView();
                            }
                        }
                    });
                }
            }
        });
    }

    private void sortList(List<AppCategory> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
    }

    /**
     * Once the looper quits, pending and later posts to mWorkHandler do not run, so
     * getCategoryList does nothing from then on; the thread cannot be restarted.
     */
    public void stopWorkThread() {
        this.mView = null;
        mWorkHandler.getLooper().quit();
    }

    public interface GameLibraryView {
        void setData(List<AppCategory> list);

        void showFailView();
    }
}
