/*
 * Loads a list of rank titles through a presenter and turns each one into a ViewPager tab page,
 * built from the title's id and labelled with its alias. onViewCreated checks the network, then
 * restoreState either asks presenter.loadRanks() or reuses titles saved in the Bundle. Either way
 * the list reaches showRanks, which builds the pages in setupPages. fetchPending is set while a
 * request is out, so onResume and reload start a new load only when no adapter exists and none is
 * pending. The retry view also serves as the empty and offline view, and tapping it reruns
 * restoreState(null) when a network is up.
 */
package com.galtenor.kxqp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.app.util.resource.ResourceUtil;
import com.android.app.util.resource.ViewUtil;
import com.mibelor.na.R;
import com.galtenor.kxqp.ui.adapter.TabPagerAdapter;
import com.galtenor.kxqp.ui.data.model.GameLibraryRankTitle;
import com.galtenor.kxqp.ui.presenter.GameLibraryRankPresenter;
import com.galtenor.kxqp.ui.widget.ProgressWheel;
import com.google.android.material.tabs.TabLayout;

import app.info.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import listener.AccelerateListener;

public class GameLibraryRankFragment extends Fragment implements View.OnClickListener, GameLibraryRankPresenter.RankView {

    public final String TAG = "GameLibraryRankFragment";
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public ProgressWheel progressWheel;
    public View loadingView;
    public GameLibraryRankPresenter presenter;
    public TabPagerAdapter pagerAdapter;
    /**
     * Replaced by every non-empty list passed to showRanks and written out in onSaveInstanceState;
     * before the first load it is empty, so a restore reads back an empty list and showRanks then
     * shows the retry view.
     */
    public List<GameLibraryRankTitle> titles = new ArrayList<>();
    public AccelerateListener titleListener;
    public Fragment currentFragment;
    public String currentPage = "";
    /**
     * True from a loadRanks call until showRanks runs; while true, fetchDataIfNeeded will not send
     * a second request.
     */
    public boolean fetchPending = false;

    @Override
    public void onAttach(Context context) {
        // Created before super.onAttach, so it already exists when onViewCreated or onResume call
        // loadRanks.
        presenter = new GameLibraryRankPresenter(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return ResourceUtil.getLayout(getContext(), "fragment_new_rank");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = ViewUtil.findViewById("viewPager", view);
        tabLayout = ViewUtil.findViewById("tabs", view);
        progressWheel = ViewUtil.findViewById("progress_bar", view);
        loadingView = ViewUtil.findViewById("tv_try", view);
        loadingView.setOnClickListener(this);

        // When offline only the retry view is shown here, but onResume still calls
        // fetchDataIfNeeded, which starts a load because no adapter exists yet.
        if (DeviceInfo.isActiveNetworkConnected(getActivity())) {
            restoreState(savedInstanceState);

        } else {
            hideProgress();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public final void restoreState(Bundle savedInstanceState) {
        loadingView.setVisibility(View.GONE);

        // A null Bundle means a fresh start or a retry tap, so titles come from the network;
        // otherwise the saved list is reused without a request.
        if (savedInstanceState == null) {
            fetchPending = true;
            showProgress();
            presenter.loadRanks();
        } else {
            // The key must match the one written in onSaveInstanceState.
            ArrayList<GameLibraryRankTitle> list = savedInstanceState.getParcelableArrayList("GameLibraryRankTitles");
            if (list == null) {
                showEmptyView();
            } else {
                showRanks(list);
            }
        }
    }

    public void setTitleListener(AccelerateListener listener) {
        titleListener = listener;
    }

    public final void setupPages(List<GameLibraryRankTitle> rankTitles) {
        final List<Fragment> fragments = new ArrayList<>();
        final ArrayList<String> titles = new ArrayList<>();

        for (int i = 0; i < rankTitles.size(); i++) {
            GameLibraryRankTitle t = rankTitles.get(i);
            Fragment f = GameLibraryRankItemFragment.newInstance(t.getId());
            fragments.add(f);
            titles.add(t.getAlias());
        }

        // Avoids get(0) on an empty list; showRanks only calls this with at least one title.
        if (!titles.isEmpty()) {
            currentFragment = fragments.get(0);
            currentPage = titles.get(0);
        }

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles, getContext());
        viewPager.setAdapter(pagerAdapter);

        // Keeps every page alive beside the visible one, e.g. with 4 titles the limit is 3.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);

        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs on the outgoing page before currentFragment is replaced, so the previous
                // page is the one refreshed.
                hideCurrentFragment();
                currentFragment = pagerAdapter.getItem(position);
                // Index matches the page because the pages were built from rankTitles in the same
                // order.
                currentPage = rankTitles.get(position).getAlias();
                if (titleListener != null) {
                    titleListener.onPageChanged(currentPage);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void hideCurrentFragment() {
        if (currentFragment != null) {
            ((GameLibraryItemFragment) currentFragment).refreshAdapter();
        }
    }

    public void reload() {
        fetchDataIfNeeded();
        if (currentFragment != null) {
            ((GameLibraryItemFragment) currentFragment).reloadData();
        }
    }

    public final void fetchDataIfNeeded() {
        // loadingView is null until onViewCreated runs, so there is nothing to show yet.
        if (loadingView == null) {
            return;
        }

        //如果pagerAdapter为空, 则显示进度条，并拉取排行列表
        if (pagerAdapter == null && !fetchPending) {
            fetchPending = true;
            Logger.d(TAG, "fetchDataIfNoData show loadingView");
            loadingView.setVisibility(View.GONE);
            showProgress();
            presenter.loadRanks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchDataIfNeeded();
    }

    @Override
    public void showRanks(List<GameLibraryRankTitle> d) {
        // Cleared before the isAdded check, so a result that arrives after detach does not leave
        // later loads blocked.
        fetchPending = false;

        if (!isAdded()) {
            Logger.d(TAG, "GameLibraryRankFragment is not added");
            return;
        }

        Logger.d(TAG, "GameLibraryRankFragment setData size=" + d.size());

        if (d.isEmpty()) {
            showEmptyView();
        } else {
            hideProgress();
            // Stored so the same list is saved on configuration change and restored without a
            // request.
            titles = d;
            setupPages(d);
        }
    }

    public void showProgress() {
        progressWheel.setVisibility(View.VISIBLE);
        Logger.d(TAG, "GameLibraryRankFragment showProgress");
    }

    public void hideProgress() {
        progressWheel.setVisibility(View.GONE);
        Logger.d(TAG, "GameLibraryRankFragment hideProgress");
    }

    public void showEmptyView() {
        hideProgress();
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public String getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("GameLibraryRankTitles", (ArrayList) titles);
    }

    @Override
    public void onClick(View v) {
        // A retry needs a live network; it then runs the same path as a fresh start.
        if (v.getId() == R.id.tv_try) {
            if (!DeviceInfo.isActiveNetworkConnected(getActivity())) {
                Toast.makeText(getActivity(), R.string.net_unusable, Toast.LENGTH_SHORT).show();
            } else {
                restoreState(null);
            }
        }
    }
}
