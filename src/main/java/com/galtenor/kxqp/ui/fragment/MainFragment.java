/*
 * Hosts the three main tabs, game library, accelerate and me, in a ViewPager2 whose swiping is
 * turned off, so the tab layout and switchPage are the only ways to move between them. pageIndexes
 * maps each page name to its tab position, and lastPage remembers the page shown. Each change of
 * page goes through staticsPage, which skips repeats, reports an event, marks which child fragment
 * is selected and updates the statistics current page. onAttach must supply the context before
 * onViewCreated builds the tabs, and the tabs must exist before the launch page is selected.
 */
package com.galtenor.kxqp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.app.util.resource.ResourceUtil;
import com.android.app.util.resource.ViewUtil;
import com.galtenor.kxqp.ui.widget.MyTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.me.MeFragment;

import app.stats3.BiReporter;

import app.stats3.GameEventReporter;

import listener.AccelerateListener;

import page.PageRegistry;

public class MainFragment extends Fragment implements PageRegistry {
    private static final String TAG = "MainFragment";
    /**
     * Page to open when the view is built; switchPage updates it even before the pager exists.
     */
    public String launchPage = "accelerate";

    private ViewPager2 viewPager;
    private MyTabLayout tab_layout;
    /**
     * Null until the first staticsPage call; staticsPage compares against it to skip duplicate
     * page reports.
     */
    String lastPage;
    private PageAdapter mainAdapter;
    Context mContext;
    private Fragment accFragment;
    private Fragment meFragment;
    private Fragment gameFragment;
    private boolean isDestroyed;
    private boolean firstResume = true;

    /** Tab position of each page name, filled by initPages. */
    public final HashMap<String, Integer> pageIndexes = new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDestroyed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getIdofLayout(mContext, "fragment_main"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reported on every view creation, before the pages are built.
        GameEventReporter.getInstance(mContext).reportEvent2000();
        viewPager = ViewUtil.findViewById("mainPager", view);
        tab_layout = ViewUtil.findViewById("tab_layout", view);
        // New child fragment instances are made each time the view is created and are given to the
        // adapter as they are.
        accFragment = new AccelerateFragment();
        meFragment = new MeFragment();
        GameLibraryFragment gameLibraryFragment = new GameLibraryFragment();
        gameFragment = gameLibraryFragment;
        // Page changes inside the game library are refreshed and reported only while the game
        // library tab is the one shown.
        gameLibraryFragment.setPageListener(new AccelerateListener() {
            @Override
            public void onPageChanged(String pageName) {
                if ("gameLibray".equals(lastPage)) {
                    refreshCurrentPage();
                    reportBiPageOpen(pageName);
                }
            }
        });
        // Must run before the launch page is chosen: if launchPage is not a registered name, or
        // initPages returned early, get returns null and intValue throws.
        initPages();
        tab_layout.setOnCheckedChangeListener(new MyTabLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int position) {
                // The pager's onPageSelected then calls staticsPage again for the same position,
                // and the lastPage check there keeps the page from being reported twice.
                viewPager.setCurrentItem(position, false);
                staticsPage(position);
            }
        });
        switchPage(launchPage);
        tab_layout.selectTab(pageIndexes.get(launchPage).intValue());
        viewPager.setUserInputEnabled(false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 is the game library; with three pages, a limit of 3 keeps all of them
                // alive once it has been shown.
                if (position == 0) {
                    viewPager.setOffscreenPageLimit(3);
                }
                tab_layout.selectTab(position);
                staticsPage(position);
                // staticsPage has already updated lastPage, so a listener receives the name of the
                // page just selected.
                Fragment fragment = mainAdapter.getFragment(position);
                if (fragment instanceof AccelerateListener) {
                    ((AccelerateListener) fragment).onPageChanged(lastPage);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onViewCreated, which already reported the launch page.
        if (firstResume) {
            firstResume = false;
        } else {
            refreshCurrentPage();
        }
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }

    /**
     * Hands the pager the fragments already in the list instead of creating new ones; a null list
     * gives no pages.
     */
    public class PageAdapter extends FragmentStateAdapter {
        public List<Fragment> fragments;

        public PageAdapter(@NonNull MainFragment fragmentActivity, List<Fragment> fragments) {
            super(fragmentActivity);
            this.fragments = fragments;
        }

        public Fragment getFragment(int index) {
            return fragments.get(index);
        }

        @Override
        public int getItemCount() {
            if (fragments != null) {
                return fragments.size();
            }
            return 0;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (fragments != null) {
                return fragments.get(position);
            }
            return null;
        }
    }

    public class TabBuilder {
        public final ArrayList<MyTabLayout.TabItem> tabs;
        public ArrayList<Fragment> fragments;

        public TabBuilder() {
            fragments = new ArrayList<>();
            tabs = new ArrayList<>();
        }

        /**
         * A page's position is the list size before adding, so the first tab gets 0: here
         * gameLibray is 0, accelerate 1 and me 2. Returns the builder for chaining.
         */
        public TabBuilder addTab(MyTabLayout.TabItem tab, Fragment fragment, String pageName) {
            pageIndexes.put(pageName, fragments.size());
            fragments.add(fragment);
            tabs.add(tab);
            return TabBuilder.this;
        }

        /**
         * While this fragment is not added, nothing is attached: mainAdapter stays unset and the
         * tab layout gets no data.
         */
        public void attachTo(ViewPager2 pager, MyTabLayout layout) {
            if (isAdded()) {
                mainAdapter = new PageAdapter(MainFragment.this, fragments);
                pager.setAdapter(mainAdapter);
                layout.setData(tabs);
            }
        }
    }

    /** Back on another tab returns to the accelerate tab; on that tab it is left to the activity. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back only while the view is alive and a page other than accelerate has been
        // shown; otherwise it returns false so the caller handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isDestroyed && viewPager != null
                && lastPage != null && !"accelerate".equals(lastPage)) {
            switchPage("accelerate");
            return true;
        }
        return false;
    }

    private void initPages() {
        if (mContext == null) {
            return;
        }
        // Cleared so that a rebuild keeps no positions from an earlier set of tabs.
        pageIndexes.clear();
        TabBuilder builder = new TabBuilder();
        builder.addTab(new MyTabLayout.TabItem(ResourceUtil.getString(mContext, "ranking_title"), "ranking_uncheck",
                        "ranking_checked"), gameFragment, "gameLibray")
                .addTab(new MyTabLayout.TabItem(ResourceUtil.getString(mContext, "accelerate_title"),
                        "accelerate_check_no", "accelerate_check"), accFragment, "accelerate")
                .addTab(new MyTabLayout.TabItem(ResourceUtil.getString(mContext, "me"), "me_check_no", "me_check"),
                        meFragment, "me");
        builder.attachTo(viewPager, tab_layout);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to every child fragment, which includes the tab pages.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Prefers lastPage and falls back to launchPage. Besides returning a title, it sets the
     * exposure area, and on the me page it also asks that fragment to check notification
     * permission. An unknown name returns the default accelerate title.
     */
    public String getCurrentPage() {
        String pageName = launchPage;
        if (!TextUtils.isEmpty(lastPage)) {
            pageName = lastPage;
        }
        String pageTitle = "加速页";
        switch (pageName) {
            case "accelerate":
                BiReporter.setExposeArea("加速页");
                break;
            case "gameLibray":
                if (gameFragment != null) {
                    pageTitle = ((GameLibraryFragment) gameFragment).getCurrentPage();
                    ((GameLibraryFragment) gameFragment).updateExposeArea();
                }
                break;
            case "me":
                BiReporter.setExposeArea("我的页面功能");
                ((MeFragment) meFragment).checkNotificationPermission();
                pageTitle = "我的页面";
                break;
            default:
                break;
        }
        return pageTitle;
    }

    private void staticsPage(int position) {
        // Finds the name stored for this position; since the three positions differ, at most one
        // entry matches.
        for (Map.Entry<String, Integer> page : pageIndexes.entrySet()) {
            if (page.getValue() == position) {
                staticsPage(page.getKey());
            }
        }
    }

    private void staticsPage(String pageTag) {
        // Choosing the page that is already current does nothing, so repeated calls from the tab
        // listener and the pager report it once.
        if (TextUtils.equals(lastPage, pageTag)) {
            return;
        }
        lastPage = pageTag;
        switch (pageTag) {
            case "accelerate":
                GameEventReporter.getInstance(mContext).reportEvent3000();
                break;
            case "me":
                GameEventReporter.getInstance(mContext).reportEvent4000();
                break;
            case "gameLibray":
                GameEventReporter.getInstance(mContext).reportEvent24000();
                break;
            default:
                break;
        }
        // Each of the three pages is told whether it is now the selected one.
        if ("gameLibray".equals(lastPage)) {
            ((GameLibraryFragment) gameFragment).setPageSelected(true);
        } else {
            ((GameLibraryFragment) gameFragment).setPageSelected(false);
        }
        if ("accelerate".equals(lastPage)) {
            ((AccelerateFragment) accFragment).setPageSelected(true);
        } else {
            ((AccelerateFragment) accFragment).setPageSelected(false);
        }
        ((MeFragment) meFragment).setPageSelected("me".equals(lastPage));
        // getCurrentPage runs twice here, once through refreshCurrentPage, so its exposure area
        // and permission-check side effects repeat.
        refreshCurrentPage();
        reportBiPageOpen(getCurrentPage());
    }

    /**
     * 切换到指定页
     *
     * @param launchPage 页面名
     */
    public void switchPage(String launchPage) {
        this.launchPage = launchPage;
        Integer index = pageIndexes.get(launchPage);
        // Before the pages exist only the launch page is kept; onViewCreated opens it.
        if (viewPager == null || index == null) {
            return;
        }
        // Moves both the pager and the tab layout to the position, then records the page.
        viewPager.setCurrentItem(index, false);
        tab_layout.selectTab(index);
        staticsPage(launchPage);
    }

    /**
     * pageIndex is a tab position, for example 2 for the me page.
     */
    public void switchTipHidden(boolean hidden, int pageIndex) {
        if (hidden) {
            tab_layout.hideTip(pageIndex);
        } else {
            tab_layout.showTip(pageIndex);
        }
    }

    /**
     * Sends the page name under the key current_page.
     */
    private void reportBiPageOpen(String pageName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("current_page", pageName);
        BiReporter.reportPageOpen(params);
    }

    /** Makes the page shown now the current page of the statistics. */
    public void refreshCurrentPage() {
        BiReporter.setCurrentPage(getCurrentPage());
    }


}
