/*
 * Hosts a two-tab game library screen: a ranking page and a category page in a ViewPager driven by
 * a TabLayout, with a search bar and a banner that asks for notification permission. onViewCreated
 * wires the views, then 150 ms later builds the two child fragments and attaches the pager
 * adapter, so pages stays empty until then. Tab changes and the children's own page callbacks both
 * go through refreshPage. refreshPage pauses the hidden tab's page, sets the reporting exposure
 * area and reloads or resumes the shown one, but only after setPageSelected(true). Two LiveData
 * observers, tied to the view lifecycle, choose the search bar's right icon and show or hide the
 * banner, while the download tips red-dot listener is attached in onResume and detached in
 * onPause.
 */
package com.galtenor.kxqp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import wx.assistant.SiYuEntryManager;
import app.accelerate.ui.ClickGuard;
import app.download5.DownloadTipsManager;
import app.download5.DownloadTipsService;
import app.download5.GlobalDownloadSupport;
import app.repository.GameRepository;
import app.stats3.BiReporter;
import app.util.NotificationPermissionHelper;
import com.android.app.util.resource.ResourceUtil;
import com.android.app.util.resource.ViewUtil;
import com.mibelor.na.R;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.process.init.task.NotificationPermissionTask;
import com.galtenor.kxqp.ui.widget.SearchBar;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import listener.AccelerateListener;

/**
 * Banner clicks on the open and close views arrive in onClick through this listener.
 */
public class GameLibraryFragment extends Fragment implements View.OnClickListener {
    public SearchBar searchBar;

    public View notificationView;
    public View openNotificationView;
    public View closeNotificationView;
    public DownloadTipsManager notificationDotHelper;
    public DownloadTipsService notificationPresenter;

    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Outer listener told the new page label on every tab selection; when null, nobody is told.
     */
    public AccelerateListener pageListener;
    /**
     * Index 0 holds the ranking page and 1 the category page; both stay null until initPages runs,
     * so refreshPage and updateExposeArea check them before use.
     */
    public Fragment[] pages = new Fragment[2];
    public int tabIndex = 0; //0 : 排行榜，1：分类
    public String currentPage = "排行榜"; //排行榜，分类页面
    /**
     * Only setPageSelected changes this flag. While it is false, refreshPage and the permission
     * guide do nothing.
     */
    public boolean fragmentVisible = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return ResourceUtil.getLayout(getContext(), "ranking_group_fragment2");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the red-dot listener attached in onResume, so each resume and pause pair adds
        // and removes it once.
        notificationPresenter.removeListener(notificationDotHelper);
    }

    @Override
    public void onResume() {
        super.onResume();
        // notificationPresenter and notificationDotHelper are created in onViewCreated, which runs
        // before onResume.
        notificationPresenter.bindContext(getActivity());
        notificationPresenter.addListener(notificationDotHelper);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = ViewUtil.findViewById("rank_or_category", view);
        searchBar = view.findViewById(R.id.ranking_group_search_bar);
        searchBar.setup(2, "游戏库");
        notificationView = view.findViewById(R.id.v_notification);
        openNotificationView = view.findViewById(R.id.tv_open_notification);
        closeNotificationView = view.findViewById(R.id.iv_notification_close);
        openNotificationView.setOnClickListener(this);
        closeNotificationView.setOnClickListener(this);

        viewPager = ViewUtil.findViewById("rank_viewpager", view);

        notificationPresenter = GlobalDownloadSupport.getInstanceWithContext(getContext()).bindContext(getContext());

        // The observer is tied to the view lifecycle, so it is removed when the view is destroyed.
        // If getContext() is null, the call returns early.
        GameRepository.topRightTypeLive.observe(getViewLifecycleOwner(), (topRightType) -> {
            if (getContext() == null) {
                return;
            }
            // Example: topRightType 1 with the "xiaozhushou" entry opened gives icon type 3; any
            // other type, or a closed entry, gives 2.
            boolean showImeage =  1 == topRightType && SiYuEntryManager.Companion.getOrCreate(getContext()).isEntryOpened("xiaozhushou");

            int type = showImeage ? 3 : 2;
            searchBar.updateRightIcon(type);

        });

        // Shows or hides the search bar's red dot with the boolean the manager reports; the
        // callback must return a value, so it returns null.
        notificationDotHelper = new DownloadTipsManager(getContext(), (r) -> {
            searchBar.setRetDotVisible(r);
            return null;
        });

        // initPages must run before setupTabs, because the adapter set there reads pages by
        // position; the 150 ms delay means both run after onViewCreated returns.
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                initPages();
                setupTabs();
            }
        }, 150);


        // LiveData also delivers its current value, if it has one, once the view is started, so
        // the banner state is set without waiting for a change.
        NotificationPermissionTask.permissionLiveData.observe(getViewLifecycleOwner(), this::onPermissionChanged);
    }


    void hideNotificationBar() {
        notificationView.setVisibility(View.GONE);
    }

    /**
     * A null value counts as not granted. Not granted shows the banner only while this fragment is
     * selected and shouldShowBanner agrees; otherwise the banner is hidden.
     */
    private void onPermissionChanged(Boolean granted) {
        if (granted != null && granted) {
            hideNotificationBar();
        } else {
            if (fragmentVisible && NotificationPermissionTask.shouldShowBanner(getContext())) {
                showNotificationDialog();
            } else {
                hideNotificationBar();
            }
        }
    }

    public final void setupTabs() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions other than 0 and 1 keep the previous label.
                tabIndex = tab.getPosition();
                if (tabIndex == 0) {
                    currentPage = "排行榜";
                } else if (tabIndex == 1) {
                    currentPage = "分类页";
                }
                if (pageListener != null) {
                    pageListener.onPageChanged(currentPage);
                }
                refreshPage();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // The delayed task may run after the fragment is detached; then no adapter is set, since
        // getChildFragmentManager needs an attached fragment.
        if (isAdded()) {
            viewPager.setAdapter(new RankingPagerAdapter(getChildFragmentManager()));
            // Tab titles come from the adapter's getPageTitle once the tabs are linked to the
            // pager.
            tabLayout.setupWithViewPager(viewPager);
        }


    }


    public final void initPages() {
        pages[0] = new GameLibraryRankFragment();
        pages[1] = new GameLibraryCategoryFragment();
        // One listener is shared by both children, so a page change inside either of them re-runs
        // refreshPage.
        AccelerateListener listener = new AccelerateListener() {
            @Override
            public void onPageChanged(String page) {
                refreshPage();
            }
        };
        ((GameLibraryRankFragment) pages[0]).setTitleListener(listener);
        ((GameLibraryCategoryFragment) pages[1]).setCategoryListener(listener);
    }

    public void refreshPage() {
        if (!fragmentVisible) {
            return;
        }
        // Pages are null before the delayed initPages runs, and the refresh is skipped then.
        if (pages != null && pages[0] != null && pages[1] != null) {
            if (tabIndex == 0) {
                ((GameLibraryCategoryFragment) pages[1]).pauseCurrentFragment();
                BiReporter.setExposeArea(((GameLibraryRankFragment) pages[0]).getCurrentPage());
                ((GameLibraryRankFragment) pages[0]).reload();
            } else if (tabIndex == 1) {
                ((GameLibraryRankFragment) pages[0]).hideCurrentFragment();
                BiReporter.setExposeArea(((GameLibraryCategoryFragment) pages[1]).getCurrentPage());
                ((GameLibraryCategoryFragment) pages[1]).resumeCurrentFragment();

            }

            // Rechecks a hidden banner on every refresh: a known false permission value plus
            // shouldShowBanner shows it again, while a null value leaves it hidden.
            if (notificationView != null && notificationView.getVisibility() == View.GONE && getContext() != null) {
                Boolean notifyIsOpen = NotificationPermissionTask.permissionLiveData.getValue();
                if (notifyIsOpen != null && !notifyIsOpen && NotificationPermissionTask.shouldShowBanner(getContext())) {
                    showNotificationDialog();
                }

            }

        }

    }

    /**
     * Setting true does not refresh by itself; the next tab or page change does.
     */
    public void setPageSelected(boolean visible) {
        this.fragmentVisible = visible;
    }

    /**
     * Points the exposure area at the page of the current tab, as refreshPage does.
     */
    public void updateExposeArea() {
        if (pages[0] != null && pages[1] != null) {
            BiReporter.setExposeArea(tabIndex == 0 ? ((GameLibraryRankFragment) pages[0]).getCurrentPage()
                    : ((GameLibraryCategoryFragment) pages[1]).getCurrentPage());
        }
    }

    public class RankingPagerAdapter extends FragmentPagerAdapter {
        public String[] titles = new String[]{"ranking", "category"};

        public RankingPagerAdapter(FragmentManager fm) {
            // With this behavior only the shown page reaches RESUMED; the other page stays
            // STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // Always 2, the fixed size of pages.
            return pages.length;
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are looked up by resource name, "ranking" or "category".
            return ResourceUtil.getString(getContext(), titles[position]);
        }
    }

    //判断有没弹窗通知
    public final void showNotificationDialog() {
        // Returning while the banner is visible keeps one showing from being reported twice.
        if (notificationView.getVisibility() == View.VISIBLE) {
            return;
        }

        notificationView.setVisibility(View.VISIBLE);
        HashMap<String, String> map = new HashMap<>();
        map.put("current_page", "排行榜");
        map.put("dialog_name", "排行榜_不再错过游戏动态弹窗");
        map.put("dialog_type", "弹窗");
        BiReporter.reportDialogShow(map);


    }

    public void setPageListener(AccelerateListener listener) {
        this.pageListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Drops taps that ClickGuard treats as coming too soon after the previous one.
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == openNotificationView) {
            // The callback holds this fragment to act on the outcome of the permission request.
            NotificationPermissionHelper.requestNotificationPermission("排行榜_不再错过游戏动态", v.getContext(), new GameLibraryCallback(this));

            HashMap<String, String> map = new HashMap<>();
            map.put("current_page", "排行榜");
            map.put("dialog_name", "排行榜_不再错过游戏动态弹窗");
            map.put("dialog_type", "弹窗");
            map.put("button_name", "排行榜_不再错过游戏动态弹窗_开启按钮");
            BiReporter.reportClickEvent(map);
        } else if (v == closeNotificationView) {
            // The close is recorded and reported before the banner is hidden.
            NotificationPermissionTask.recordDialogClosed(v.getContext());


            HashMap<String, String> map = new HashMap<>();
            map.put("current_page", "排行榜");
            map.put("dialog_name", "排行榜_不再错过游戏动态弹窗");
            map.put("dialog_type", "弹窗");
            map.put("button_name", "排行榜_不再错过游戏动态弹窗_关闭按钮");
            BiReporter.reportClickEvent(map);

            notificationView.setVisibility(View.GONE);
        }
    }

    public String getCurrentPage() {
        return currentPage;
    }
}
