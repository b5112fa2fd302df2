/*
 * Loads the ranking list on a ThreadPool worker and shows it through a RankingView on the UI
 * thread, with a loading, empty or network-error prompt.
 */
package com.galtenor.kxqp.ui.presenter;

import android.content.Context;

import com.mibelor.na.R;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.RankingInfo;
import com.galtenor.kxqp.ui.presenter.base.BasePresenter;
import com.galtenor.kxqp.ui.repository.RankingRepository;
import com.galtenor.kxqp.util.NetworkStateUtils;

import java.util.ArrayList;
import java.util.List;

public class RankingPresenter implements BasePresenter {

    /**
     * RETRY behaves like NORMAL here; only REFRESH differs, by keeping the current list and
     * skipping the loading prompt.
     */
    public static final int LOAD_TYPE_NORMAL = 0;
    public static final int LOAD_TYPE_RETRY = 1;
    public static final int LOAD_TYPE_REFRESH = 2;

    /**
     * Sent to setEmptyText in place of a resource id to mark loading.
     */
    private static final int LOADING_RES = -1;

    Context mContext;
    RankingView mView;

    public RankingPresenter(Context context, RankingView view) {
        this.mContext = context;
        this.mView = view;
    }

    @Override
    public void initData(int loadType) {
        if (loadType != LOAD_TYPE_REFRESH) {
            mView.setData(new ArrayList<RankingInfo>(0));
            ThreadPool.ui(new Runnable() {
                @Override
                public void run() {
                    mView.setEmptyText(LOADING_RES);
                }
            });
        }

        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<RankingInfo> rankingInfos = RankingRepository.queryRankingAppList(mContext);

                ThreadPool.ui(new Runnable() {
                    @Override
                    public void run() {
                        // setData receives the result as returned, so it may be null; a null or
                        // empty result also sets a prompt chosen by network state.
                        mView.setData(rankingInfos);
                        if(rankingInfos == null || rankingInfos.size() == 0){
                            if (NetworkStateUtils.ifNetUsable(mContext)) {
                                mView.setEmptyText(R.string.prompt_rank_empty);
                            } else {
                                mView.setEmptyText(R.string.prompt_net_error_empty);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * setEmptyText receives a string resource id or LOADING_RES.
     */
    public interface RankingView {
        void setData(List<RankingInfo> rankingInfos);

        void setEmptyText(int id);
    }
}
