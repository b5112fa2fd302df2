/*
 * Fetches one page of game-library items for a rank, category or search tab on a ThreadPool worker
 * and delivers the list to the view through a main-looper Handler. The action code selects which
 * repository answers, and each repository takes page, count and key in its own order.
 */
package com.galtenor.kxqp.ui.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.presenter.base.BasePresenter;
import com.galtenor.kxqp.ui.repository.GameLibraryCategoryRepository;
import com.galtenor.kxqp.ui.repository.GameLibraryRankRepository;
import com.galtenor.kxqp.ui.repository.GameLibrarySearchRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 游戏库切换Item数据获取
 */
public class GameLibraryItemPresenter implements BasePresenter {

    private GameLibraryItemView mView;
    private Handler mUIHandler;
    private Context mContext;

    /**
     * Action codes for getAppList; ACTION_DOWNLOAD_ITEM has no case there, so it, like any unknown
     * code, delivers an empty list.
     */
    public static final int ACTION_RANK_ITEM = 0;
    public static final int ACTION_CATEGORY_ITEM = 1;
    public static final int ACTION_SEARCH_ITEM = 2;
    public static final int ACTION_DOWNLOAD_ITEM = 3;

    public GameLibraryItemPresenter(GameLibraryItemView view, Context context) {
        this.mView = view;
        this.mContext = context;
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Has no effect; data is loaded only through getAppList.
     */
    @Override
    public void initData(int loadType) {

    }

    /**
     * page, count and key are passed to each repository in that repository's argument order; the
     * search case does not use page.
     */
    public void getAppList(int page, int count, String key, int action) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<GameInfo> list = new ArrayList<>();
                switch (action) {
                    case ACTION_CATEGORY_ITEM:
                        GameLibraryCategoryRepository repository = new GameLibraryCategoryRepository(mContext);
                        list = repository.getCategoryAppList(page, count, key);
                        break;

                    case ACTION_RANK_ITEM:
                        GameLibraryRankRepository rankRepository = new GameLibraryRankRepository(mContext);
                        // Rank takes key first: getAppList(2, 20, "k", ACTION_RANK_ITEM) calls
                        // getRankContentList("k", 2, 20).
                        list = rankRepository.getRankContentList(key, page, count);
                        break;

                    case ACTION_SEARCH_ITEM:
                        GameLibrarySearchRepository searchRepository = new GameLibrarySearchRepository();
                        list = searchRepository.getSearchResultAppList(mContext, key, count);
                        break;
                }

                //回调必须在UI线程,执行最终的UI操作
                final List<GameInfo> finalList = list;
                // Posted to the main looper; a null view drops the result.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) {
                            mView.setData(finalList);
                        }
                    }
                });
            }
        });
    }


    /**
     * Posts stopRefresh to the main thread, skipping it when the view is null.
     */
    private void stopRefresh() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mView != null)
                    mView.stopRefresh();
            }
        });
    }

    /**
     * Both callbacks are invoked on the main thread through mUIHandler.
     */
    public interface GameLibraryItemView {

        void setData(List<GameInfo> list);

        void stopRefresh();

    }

}
