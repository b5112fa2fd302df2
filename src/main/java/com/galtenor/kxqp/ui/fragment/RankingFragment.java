/*
 * Shows a ranking list in a pull-to-refresh list and switches between that list and an empty or
 * loading panel. initId wires the views and wraps RankingAdapter in LRecyclerViewAdapter. Pulling
 * the list calls RankingPresenter.initData(2), and tapping the empty panel calls initData(1). The
 * presenter answers through setEmptyText, which shows a loading or message state and sets
 * mIsLoading, and through setData, which delivers the rows.
 */
package com.galtenor.kxqp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mibelor.na.R;
import com.galtenor.kxqp.proxy.ProxyConfigHelper;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.adapter.RankingAdapter;
import com.galtenor.kxqp.ui.data.model.RankingInfo;
import com.galtenor.kxqp.ui.fragment.base.BaseLazyFragment;
import com.galtenor.kxqp.ui.presenter.RankingPresenter;
import com.galtenor.kxqp.user.ProxyUser;
import com.galtenor.kxqp.util.NetworkStateUtils;
import com.galtenor.kxqp.util.ViewUtil;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.progressindicator.AVLoadingIndicatorView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.view.SimpleViewSwitcher;

import java.util.List;

public class RankingFragment extends BaseLazyFragment<RankingPresenter> implements RankingPresenter.RankingView {

    private LRecyclerView mRecyclerView;
    private RankingAdapter rankingAdapter;
    private LRecyclerViewAdapter mAdapter;
    Activity mActivity;
    private TextView mEmptyTv;
    private SimpleViewSwitcher mProgressBar;
    private ViewGroup layout_empty;
    /**
     * Tag attached to the empty panel by ViewUtil.setOnclick and matched in singleClick.
     */
    public static final String EVENT_REFRESH = "refresh";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored so initId, the adapter and the click handler can use the context.
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    protected void initId() {
        layout_empty = (ViewGroup) ViewUtil.findViewById(R.id.layout_empty, mRootFragmentView);
        mRecyclerView = (LRecyclerView) ViewUtil.findViewById(R.id.listView, mRootFragmentView);
        // Tapping the empty panel reaches singleClick with the tag EVENT_REFRESH.
        ViewUtil.setOnclick(layout_empty, this, EVENT_REFRESH);
        TextView tvTitle = mRootFragmentView.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.ranking_title);
        mEmptyTv = (TextView) ViewUtil.findViewById(R.id.empty_tv, mRootFragmentView);
        rankingAdapter = new RankingAdapter(mContext);
        // The wrapper adds the refresh header around rankingAdapter, and setData updates only the
        // inner adapter.
        mAdapter = new LRecyclerViewAdapter(rankingAdapter);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // With load-more off, a pull-to-refresh or a tap is the only way to reload.
        mRecyclerView.setLoadMoreEnabled(false);
        mProgressBar = mRootFragmentView.findViewById(R.id.empty_progressbar);
        mProgressBar.setView(initIndicatorView(22));
        mRecyclerView.setRefreshProgressStyle(23);
        // The list stays hidden until setData receives at least one row.
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.initData(2);
            }
        });
    }

    @Override
    public RankingPresenter initPresenter() {
        return new RankingPresenter(getActivity(), this);
    }

    private View initIndicatorView(int indicatorId) {
        // Inflated with no parent, so no container layout params apply, and the view is handed to
        // mProgressBar.
        AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_indicator_view, null);
        avLoadingIndicatorView.setIndicatorId(indicatorId);
        avLoadingIndicatorView.setIndicatorColor(Color.GRAY);
        return avLoadingIndicatorView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first state is always the empty panel, whatever setData may show later.
        layout_empty.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void singleClick(View v) {
        super.singleClick(v);
        Object keyOnClick = ViewUtil.getKeyOnClick();
        String tag = (String) v.getTag(keyOnClick);
        switch (tag) {
            case EVENT_REFRESH:
                boolean netUsable = NetworkStateUtils.ifNetUsable(mContext);
                // A tap during a running load is ignored, so a second request is not started while
                // setEmptyText(0) is in effect.
                if (mIsLoading) {
                    return;
                }
                if (netUsable) {
                    if (mPresenter != null) {
                        // If the region map is empty, the proxy config is refreshed on an IO
                        // thread, and initData runs at once without waiting for it.
                        if (ProxyConfigHelper.isRegionMapEmpty(mContext)) {
                            ThreadPool.io(new Runnable() {
                                @Override
                                public void run() {
                                    ProxyUser.refreshProxyConfig(mContext);
                                }
                            });
                        }
                        mPresenter.initData(1);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setData(List<RankingInfo> rankingInfos) {
        // Null or empty input shows the empty panel, and the adapter keeps its previous rows
        // because setDataList is not called.
        if (rankingInfos == null || rankingInfos.size() == 0) {
            layout_empty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            layout_empty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            rankingAdapter.setDataList(rankingInfos);
        }
        // Called in both branches so the pull-to-refresh header always stops, and it gets the
        // adapter's current item count.
        mRecyclerView.refreshComplete(rankingAdapter.getItemCount());
    }

    @Override
    public void setEmptyText(int emptyText) {
        // A positive value is a string resource: its text replaces the loading message, the
        // spinner hides and taps work again. Zero or less means loading, so setEmptyText(0) shows
        // on_loading and the spinner and sets mIsLoading.
        if (emptyText > 0) {
            mIsLoading = false;
            mEmptyTv.setText(emptyText);
            mProgressBar.setVisibility(View.GONE);
        } else {
            mIsLoading = true;
            mEmptyTv.setText(R.string.on_loading);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ranking_fragment;
    }
}
