/*
 * Base class for paged game lists shown in an LRecyclerView, backed by a GameListLoader presenter
 * whose results arrive in onGamesLoaded. Subclasses choose the adapter type and send requests
 * through requestData, and this class tracks pageIndex, loading and dataRequested around those
 * calls. onViewCreated builds the views and listeners and reads the rank or category id from the
 * arguments. It then starts the first fetch at once, unless fetchOnStart defers it to
 * loadDataIfVisible. Pull-to-refresh resets pageIndex so the next result replaces the list,
 * load-more keeps it so results are appended, and onResume and reloadData retry an empty list
 * after a short delay.
 */
package com.galtenor.kxqp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.info.DeviceInfo;
import app.stats3.BiReporter;
import app.ui.base.BaseFragment;
import accelerate.GameListLoader;
import com.android.app.util.resource.ViewUtil;
import com.mibelor.na.R;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.ui.GameDetailsActivity;
import com.galtenor.kxqp.ui.adapter.DataAdapter2;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.widget.GameInfoProgressView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import log.Logger;

/**
 * Implements GameListCallback so the presenter built in createPresenter reports its results back
 * here.
 */
public abstract class GameLibraryItemFragment extends BaseFragment<GameListLoader> implements GameListLoader.GameListCallback {
    public final String TAG = "GameLibraryItemFragment";
    public LRecyclerView recyclerView;
    public TextView emptyView;
    public View loadingView;
    public DataAdapter2 dataAdapter;
    public LRecyclerViewAdapter wrapperAdapter;
    public ArrayList<GameInfo> gameInfos = new ArrayList<>();
    /**
     * Number of result pages merged so far; 0 means the next result replaces gameInfos instead of
     * being appended.
     */
    public int pageIndex = 0;
    /**
     * A result with fewer items than this marks the end of the list.
     */
    public final int pageSize = 20;
    /**
     * True from a request until onGamesLoaded; it blocks the delayed empty-list retry.
     */
    public boolean loading;
    /**
     * Set by the first fetchData, so that method loads once per view; onViewCreated clears it.
     */
    public boolean dataRequested;
    /**
     * When true and no saved state is being restored, the first fetch waits for loadDataIfVisible.
     */
    public boolean fetchOnStart;
    //需要显示安装中保护状态的单卡数量
    public int protectionSize = 0;
    public String rankId = "";
    public String categoryId = "";
    /**
     * Set when reloadData runs before the adapter exists, so the next loaded result schedules
     * exposure; refreshAdapter clears it.
     */
    public boolean pendingRefresh = false;

    @Override
    public void initViews() {

    }

    public abstract int getAdapterType();

    @Override
    public int getLayoutId() {
        return R.layout.ranking_list_fragment;
    }

    public abstract void requestData();

    @Override
    public void loadDataIfVisible() {
        super.loadDataIfVisible();
        // Runs at most one deferred first fetch: it skips when data was already requested, or when
        // fetchOnStart is off because onViewCreated handled the fetch.
        if (dataRequested || !fetchOnStart) {
            return;
        }
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                fetchData(null);
            }
        });
    }

    public final void scheduleProtectionUpdate() {
        // userVisible comes from BaseFragment; pages that are not visible skip the check.
        if (!userVisible) {
            return;
        }
        ThreadPool.mainThreadDelayed(() -> updateProtectionSize(), 1000);
    }

    /**
     * Stops exposure tracking and drops any exposure request still waiting for data.
     */
    public void refreshAdapter() {
        pendingRefresh = false;
        if (dataAdapter != null) {
            dataAdapter.cancelExposure();
        }
    }

    /**
     * Retries an empty list, then restarts exposure tracking, or defers it until data arrives when
     * the adapter is not built yet.
     */
    public void reloadData() {
        scheduleLoadIfEmpty();
        if (dataAdapter != null) {
            dataAdapter.scheduleExposure();
        } else {
            pendingRefresh = true;
        }

    }

    private void updateProtectionSize() {
        int size = GameInfoProgressView.Companion.getProtectedPackages().size();
        Logger.d(TAG, getRequestTag() + "protectionSize size=" + size + ", changed=" + (protectionSize != size));
        // Example: a stored count of 0 and a current count of 2 stores 2 and rebinds every row; an
        // equal count does nothing.
        if (protectionSize == size) {
            return;
        }
        protectionSize = size;
        dataAdapter.notifyDataSetChanged();
    }

    public final void scheduleLoadIfEmpty() {
        // Retries only after a first request has run and ended with no items; the 300 ms delay
        // lets a request started meanwhile set loading, which fetchDataIfNoData checks again.
        if (gameInfos.isEmpty() && dataRequested && !loading) {
            ThreadPool.mainThreadDelayed(() -> fetchDataIfNoData(), 300);
        }
    }

    private void fetchDataIfNoData() {
        if (loading) {
            return;
        }
        Logger.d(TAG, getRequestTag() + "fetchDataIfNoData show loadingView");
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loading = true;
        // Unlike fetchData, this ignores dataRequested and leaves pageIndex as it is.
        requestData();
    }

    public final String getRequestTag() {
        // rankId takes precedence over categoryId: rankId "r1" gives "rankId=r1--", and two empty
        // ids give "--".
        if (!TextUtils.isEmpty(rankId)) {
            return "rankId=" + rankId + "--";
        }
        if (!TextUtils.isEmpty(categoryId)) {
            return "cateId=" + categoryId + "--";
        }
        return "--";
    }

    /**
     * Passed to DataAdapter2 when the adapter is built.
     */
    public boolean isSearchMode() {
        return false;
    }

    public void fetchData(Bundle savedInstanceState) {
        // Only the first call per view loads; later calls return until onViewCreated clears
        // dataRequested.
        if (dataRequested) {
            return;
        }
        dataRequested = true;
        loading = true;
        emptyView.setVisibility(View.GONE);
        Logger.d(TAG, getRequestTag() + "fetchData show loadingView");
        loadingView.setVisibility(View.VISIBLE);
        pageIndex = 0;
        requestData();
    }

    @Override
    public GameListLoader createPresenter() {
        // Uses the context stored in onAttach.
        return new GameListLoader(this, context);
    }

    @Override
    public void onGamesLoaded(List<GameInfo> appInfoList) {
        loading = false;
        Logger.d(TAG, getRequestTag() + "setData hide loadingView");
        // The loading view is hidden before the isAdded check, so it is cleared even for a
        // detached fragment.
        loadingView.setVisibility(View.GONE);
        if (!isAdded()) {
            Logger.d(TAG, getRequestTag() + "setData not added");
            return;
        }
        // A null list counts as a failed request: the list is hidden and the network-error text is
        // shown.
        if (appInfoList == null) {
            recyclerView.refreshComplete(0);
            emptyView.setText(getResources().getString(R.string.prompt_net_error_empty));
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        // Ends the refresh state with the number of items received.
        recyclerView.refreshComplete(appInfoList.size());
        Logger.d(TAG, getRequestTag() + "setData appInfoList size=" + appInfoList.size());
        // Results received while offline are not merged; instead a network-error retry is
        // installed that requests again once connected.
        if (DeviceInfo.isActiveNetworkConnected(context)) {
            // Example: a first result of 20 items gives 20 items and pageIndex 1; a load-more of 7
            // then gives 27 items and pageIndex 2, and since 7 < 20 it marks no more.
            if (pageIndex == 0) {
                gameInfos.clear();
                pageIndex = 0;
            }
            gameInfos.addAll(appInfoList);
            pageIndex++;

            if (gameInfos.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.INVISIBLE);
            }
            dataAdapter.setData(gameInfos);

            // Picks up an exposure request made while the adapter was missing.
            if (pendingRefresh) {
                dataAdapter.scheduleExposure();
            }
            // An empty first result leaves the list empty, so no-more is not set and the empty
            // view shows instead.
            if (appInfoList.size() < pageSize &&
                    !gameInfos.isEmpty()) {
                recyclerView.setNoMore(true);
            }
        } else {
            recyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                @Override
                public void reload() {
                    if (!DeviceInfo.isActiveNetworkConnected(context)) {
                        Toast.makeText(getActivity(), R.string.net_unusable,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        requestData();
                    }
                }
            });
        }
    }

    /**
     * Leaves pageIndex as it is, so the result is appended.
     */
    public void onLoadMore() {
        requestData();
    }

    public final void initListeners() {
        IntentFilter inf = new IntentFilter();
        recyclerView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to 0 makes onGamesLoaded replace the list with the next result.
                pageIndex = 0;
                requestData();
            }
        });
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                GameLibraryItemFragment.this.onLoadMore();
            }
        });

        // The adapter receives the list's scroll events.
        recyclerView.setLScrollListener(dataAdapter);

        // Taps on the empty view reach onClick, which retries.
        emptyView.setOnClickListener(this);
    }

    public final void initViews(View contentView) {
        recyclerView = ViewUtil.findViewById("listView", contentView);
        emptyView = ViewUtil.findViewById("tv_no_data", contentView);
        loadingView = ViewUtil.findViewById("loading", contentView);
        dataAdapter = new DataAdapter2(context, activity, getChildFragmentManager(), getAdapterType(), isSearchMode());

        wrapperAdapter = new LRecyclerViewAdapter(dataAdapter);
        recyclerView.setAdapter(wrapperAdapter);

        //设置item的点击监听
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // position indexes the adapter's data directly.
                GameInfo gameInfo = dataAdapter.getData().get(position);
                android.content.Intent intent = new android.content.Intent(getActivity(), GameDetailsActivity.class);
                intent.putExtra(GameDetailsActivity.companionPkgKey(), gameInfo.packageName);
                intent.putExtra(GameDetailsActivity.companionBtnStatusKey(), gameInfo.getButtonStatus());
                getActivity().startActivity(intent);

                HashMap<String, String> map = new HashMap<>();
                map.put("content_type", "游戏详情页");
                // The reported order here is 1-based, while the exposure report uses position as
                // the adapter gives it.
                map.put("expose_banner_order", (position + 1) + "");
                map.put("game_packagename", gameInfo.packageName);
                map.put("game_version", gameInfo.versionCode + "");
                // Search results add the keyword to the report.
                if (GameLibraryItemFragment.this instanceof GameSearchResultFragment) {
                    map.put("keyword_search", ((GameSearchResultFragment) GameLibraryItemFragment.this).getKeyWord());
                }
                BiReporter.reportContentClick(map);
            }
        });
        // The layout manager must be set on the list first, because the next line reads it back
        // from the list for the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        dataAdapter.setLayoutManager(recyclerView.getLayoutManager());
        dataAdapter.exposeEnabled = true;
        dataAdapter.setExposeListener(new DataAdapter2.ExposeListener() {
            @Override
            public void onExpose(GameInfo gameInfo, int position, String expose_area) {
                HashMap<String, String> map = new HashMap<>();
                map.put("current_page", expose_area);
                map.put("content_type", "游戏详情页");
                map.put("expose_banner_order", position + "");
                map.put("game_packagename", gameInfo.packageName);
                map.put("game_version", gameInfo.versionCode + "");
                if (GameLibraryItemFragment.this instanceof GameSearchResultFragment) {
                    map.put("keyword_search", ((GameSearchResultFragment) GameLibraryItemFragment.this).getKeyWord());
                }
                BiReporter.reportContentExposure(map);
            }
        });
        recyclerView.setRefreshProgressStyle(23);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        recyclerView.setLoadingMoreProgressStyle(22);
        com.github.jdsjlzx.view.LoadingFooter footerView = new com.github.jdsjlzx.view.LoadingFooter(context);
        recyclerView.setLoadMoreFooter(footerView, true);
        com.github.jdsjlzx.ItemDecoration.DividerDecoration itemDecoration = new com.github.jdsjlzx.ItemDecoration.DividerDecoration.Builder(context)
                .setHeight(R.dimen.default_divider_height).setPadding(R.dimen.default_divider_padding)
                .setColorResource(R.color.split)
                .build();
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the presenter, the adapter and the network checks, all of which read this
        // field.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A tap on the empty view restarts from the first page, so the result replaces the list.
        if (v.getId() == R.id.tv_no_data) {
            Logger.d(TAG, getRequestTag() + "onClick show loadingView");
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            pageIndex = 0;
            requestData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the adapter built for this view; the next onViewCreated builds a new one.
        dataAdapter.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks are delayed, and both run again on every resume.
        scheduleProtectionUpdate();
        scheduleLoadIfEmpty();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // Cleared so that a recreated view fetches again even when this instance loaded before.
        dataRequested = false;
        // The ids are read before any fetch starts here, so the request tag reflects them.
        if (getArguments() != null) {
            rankId = getArguments().getString("key_rank_id", "");
            categoryId = getArguments().getString("key_category_id", "");
        }
        // Offline at creation: no request is made and the error text shows, and
        // scheduleLoadIfEmpty will not retry because dataRequested stays false.
        if (!DeviceInfo.isActiveNetworkConnected(context)) {
            emptyView.setText(getResources().getString(R.string.prompt_net_error_empty));
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            Logger.d(TAG, getRequestTag() + "no net hide loadingView");
        } else if (!fetchOnStart || savedInstanceState != null) {
            fetchData(savedInstanceState);
        }

    }

}
