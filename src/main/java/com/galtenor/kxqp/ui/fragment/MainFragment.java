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
import java.util.List;

import app.me.MeFragment;

import app.stats3.BiReporter;

import app.stats3.GameEventReporter;

import page.AccelerateListener;

import page.PageRegistry;

public class MainFragment extends Fragment implements PageRegistry {
    private static final String TAG = "MainFragment";
    public String launchPage = "accelerate";

    private ViewPager2 viewPager;
    private MyTabLayout tab_layout;
    String lastPage;
    private PageAdapter mainAdapter;
    Context mContext;
    private Fragment accFragment;
    private Fragment meFragment;
    private Fragment gameFragment;
    private boolean isDestroyed;
    private boolean firstResume = true;

    @Override
    public native void onAttach(Context context);

    @Override
    public native void onCreate(Bundle savedInstanceState);

    @Override
    public native View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GameEventReporter.getInstance(mContext).reportMainPage();
        viewPager = (ViewPager2) ViewUtil.findViewById("mainPager", view);
        tab_layout = (MyTabLayout) ViewUtil.findViewById("tab_layout", view);
        accFragment = new AccelerateFragment();
        meFragment = new MeFragment();
        GameLibraryFragment gameLibraryFragment = new GameLibraryFragment();
        gameFragment = gameLibraryFragment;
        gameLibraryFragment.setPageChangeListener(new AccelerateListener() {
            @Override
            public void onPageChanged(String pageName) {
                // Acts only while the game library is the current page; on other pages the change
                // is ignored.
                if ("gameLibray".equals(lastPage)) {
                    refreshCurrentPage();
                    reportBiPageOpen(pageName);
                }
            }
        });
        initPages();
        tab_layout.setOnCheckedChangeListener(new MyTabLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int position) {
                viewPager.setCurrentItem(position, false);
                staticsPage(position);
            }
        });
        switchPage(launchPage);
        // launchPage must be a key put by initPages ("gameLibray", "accelerate" or "me");
        // otherwise get() returns null and intValue() throws.
        tab_layout.selectTab(pageIndexes.get(launchPage).intValue());
        viewPager.setUserInputEnabled(false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // After the game library page (index 0) is shown, the limit of 3 keeps all three
                // pages alive.
                if (position == 0) {
                    viewPager.setOffscreenPageLimit(3);
                }
                tab_layout.selectTab(position);
                staticsPage(position);
                Fragment fragment = mainAdapter.getFragment(position);
                if (fragment instanceof AccelerateListener) {
                    ((AccelerateListener) fragment).onPageChanged(lastPage);
                }
            }
        });
    }

    @Override
    public native void onResume();

    @Override
    public native void onDestroy();

    public class PageAdapter extends FragmentStateAdapter {
        public List<Fragment> fragments;

        public PageAdapter(@NonNull MainFragment fragmentActivity, List<Fragment> fragments) {
            super(fragmentActivity);
            this.fragments = fragments;
        }

        /**
         * Throws when the list is null or the index is outside 0..size-1.
         */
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

        public TabBuilder addTab(MyTabLayout.TabItem tab, Fragment fragment, String pageName) {
            // The index is the list size before adding, so tabs are numbered 0, 1, 2 in call
            // order.
            pageIndexes.put(pageName, fragments.size());
            fragments.add(fragment);
            tabs.add(tab);
            return TabBuilder.this;
        }

        public void attachTo(ViewPager2 pager, MyTabLayout layout) {
            // Adapter and tab data are set only while the fragment is added; otherwise the pager
            // keeps no adapter.
            if (isAdded()) {
                mainAdapter = new PageAdapter(MainFragment.this, fragments);
                pager.setAdapter(mainAdapter);
                layout.setData(tabs);
            }
        }
    }

    public native boolean onKeyDown(int keyCode, KeyEvent event);

    private void initPages() {
        // Does nothing without mContext, leaving pageIndexes unfilled for the launch tab lookup.
        if (mContext == null) {
            return;
        }
        // Cleared first so a rebuild leaves no stale name-to-index entries.
        pageIndexes.clear();
        TabBuilder builder = new TabBuilder();
        // Tab order sets the page indexes: gameLibray 0, accelerate 1, me 2. The page names must
        // match the strings used in staticsPage and getCurrentPage exactly.
        builder.addTab(new MyTabLayout.TabItem(ResourceUtil.getString(mContext, "ranking_title"), "ranking_uncheck",
                        "ranking_checked"), gameFragment, "gameLibray")
                .addTab(new MyTabLayout.TabItem(ResourceUtil.getString(mContext, "accelerate_title"),
                        "accelerate_check_no", "accelerate_check"), accFragment, "accelerate")
                .addTab(new MyTabLayout.TabItem(ResourceUtil.getString(mContext, "me"), "me_check_no", "me_check"),
                        meFragment, "me");
        builder.attachTo(viewPager, tab_layout);
    }

    @Override
    public native void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /**
     * Uses lastPage, or launchPage before any page was recorded. Besides returning a title, it
     * sets the expose area for the page. Unknown names and "accelerate" keep the title "加速页".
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

    private native void staticsPage(int position);

    private void staticsPage(String pageTag) {
        // Re-selecting the current page returns early, so it is not reported or refreshed twice.
        if (TextUtils.equals(lastPage, pageTag)) {
            return;
        }
        // lastPage is updated before the selection flags and getCurrentPage() so both see the new
        // page.
        lastPage = pageTag;
        switch (pageTag) {
            case "accelerate":
                GameEventReporter.getInstance(mContext).reportAcceleratePage();
                break;
            case "me":
                GameEventReporter.getInstance(mContext).reportMePage();
                break;
            case "gameLibray":
                GameEventReporter.getInstance(mContext).reportGameLibraryPage();
                break;
            default:
                break;
        }
        // The casts assume onViewCreated has already created all three fragments.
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
        refreshCurrentPage();
        reportBiPageOpen(getCurrentPage());
    }

    /**
     * 切换到指定页
     *
     * @param launchPage 页面名
     */
    public native void switchPage(String launchPage);

    /**
     * pageIndex is the tab position as numbered by initPages.
     */
    public void switchTipHidden(boolean hidden, int pageIndex) {
        if (hidden) {
            tab_layout.hideTip(pageIndex);
        } else {
            tab_layout.showTip(pageIndex);
        }
    }

    private native void reportBiPageOpen(String pageName);

    public native void refreshCurrentPage();


}
