/*
 * Builds a tabbed message screen inside an activity: bindViews looks up the back button, title,
 * indicator and pager in a given layout, wires the back button, then initTabs creates one page per
 * recognised key in tabKeys. Every page receives the same four callbacks, so the listener setters
 * and setDataProvider must be called before bindViews or the pages get null listeners. The pager
 * adapter serves the pages and tabTitles lists, the indicator mirrors them, and selecting a page
 * copies its title into the header. dispatchPushItems later hands one list of push items to every
 * page, and each page filters it for itself.
 */
package app.qualavik;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.spush.PushItem;
import com.galtenor.kxqp.ui.view.InformationIndicator;
import com.tool.show_custom.R;

import app.util.ResourceUtil2;

import ui.dynamic.GameDynamicFragment;
import ui.fragment.PushMessageFragment;
import ui.notification.NotificationMessageFragment;
import push.notify.NotifyPushType;

import java.util.ArrayList;
import java.util.List;

public class InformationTabs {

    /**
     * Picks which pages appear; only "notify", "page_dynamic" and "page_activity" are acted on,
     * and any other key is ignored.
     */
    public List<String> tabKeys;
    public View rootView;
    public ImageView backButton;
    public TextView titleView;
    public ViewPager viewPager;
    public FragmentActivity activity;
    public InformationIndicator tabIndicator;
    /**
     * Parallel lists: pages.get(i) is shown under tabTitles.get(i). Both stay null until initTabs
     * runs.
     */
    public List<PushMessageFragment> pages;
    public List<String> tabTitles;

    // Listeners handed on to every page
    public PushItemListener tabListener;
    public PushItemClickListener messageListener;
    public ItemViewFactory<PushItem> pushItemCallback;
    public ContextVersionProvider dataProvider;

    public InformationTabs(FragmentActivity activity, List<String> tabKeys) {
        this.activity = activity;
        this.tabKeys = tabKeys;
    }

    /**
     * Pages are added in a fixed order (notify, game dynamic, activity) whatever the order of
     * tabKeys; for example, keys ["page_activity", "notify"] put the notify tab at index 0 and the
     * activity tab at index 1. Needs the view fields set by bindViews, or the calls on titleView,
     * viewPager and tabIndicator fail.
     */
    public final void initTabs() {
        pages = new ArrayList<>();
        tabTitles = new ArrayList<>();

        // Add pages based on tab configurations
        if (tabKeys.contains("notify")) {
            NotificationMessageFragment messagePage = new NotificationMessageFragment();
            messagePage.setReadListener(tabListener);
            messagePage.setDeleteListener(messageListener);
            messagePage.setSelectionListener(pushItemCallback);
            messagePage.setAccountProvider(dataProvider);
            pages.add(messagePage);
            tabTitles.add(activity.getString(R.string.message_jar_tab_title_notify));
        }

        if (tabKeys.contains("page_dynamic")) {
            GameDynamicFragment gameActivityPage = new GameDynamicFragment();
            gameActivityPage.setReadListener(tabListener);
            gameActivityPage.setDeleteListener(messageListener);
            gameActivityPage.setSelectionListener(pushItemCallback);
            gameActivityPage.setAccountProvider(dataProvider);
            pages.add(gameActivityPage);
            tabTitles.add(activity.getString(R.string.message_jar_tab_title_game_dynamic));
        }

        if (tabKeys.contains("page_activity")) {
            NotifyPushType notifyPage = new NotifyPushType();
            notifyPage.setReadListener(tabListener);
            notifyPage.setDeleteListener(messageListener);
            notifyPage.setSelectionListener(pushItemCallback);
            notifyPage.setAccountProvider(dataProvider);
            pages.add(notifyPage);
            tabTitles.add(activity.getString(R.string.message_jar_tab_title_activity));
        }

        // With no recognised key there is nothing to show, so the activity is closed and no
        // adapter is attached.
        if (pages.size() == 0 || tabTitles.size() == 0) {
            activity.finish();
            return;
        }

        // The pager opens at position 0, so the header starts with the first tab's title.
        titleView.setText(tabTitles.get(0));

        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes the pager treat every page as gone whenever the
                // data set changes, so pages are recreated rather than kept at their old
                // positions.
                return POSITION_NONE;
            }
        };

        viewPager.setAdapter(adapter);
        // The indicator bar is 55dp wide and 3dp tall, converted to pixels for this display.
        tabIndicator.setIndicatorWidth(ResourceUtil2.dpToPx(activity, 55f));
        tabIndicator.setIndicatorHeight(ResourceUtil2.dpToPx(activity, 3f));

        // The second array has the same length as the titles but holds only null entries.
        tabIndicator.setTitles(tabTitles.toArray(new String[0]),
                new String[tabTitles.size()], 16f, 12f);

        tabIndicator.setupWithViewPager(viewPager, 0);
        tabIndicator.invalidate();

        // Only page selection is handled; it keeps the header title in step with the visible tab.
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                titleView.setText(tabTitles.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // At most three pages can exist, so a limit of 3 keeps every page alive while the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(3);

        // Hide indicator if only one tab
        if (pages.size() < 2) {
            tabIndicator.setVisibility(View.GONE);
        }
    }

    public final void bindBackButton() {
        backButton.setOnClickListener(backClickListener);
    }

    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id check keeps this listener acting only for the back button even if it is
            // attached to another view.
            if (view.getId() == backButton.getId()) {
                activity.finish();
            }
        }
    };

    // Public API methods

    public void bindViews(View view) {
        // Order matters: the views must be found before bindBackButton and initTabs use them, and
        // calling this again rebuilds all pages from scratch.
        this.rootView = view;
        this.backButton = view.findViewById(R.id.iv_back);
        this.titleView = view.findViewById(R.id.tv_name);
        this.tabIndicator = view.findViewById(R.id.ii_tabs);
        this.viewPager = view.findViewById(R.id.vp_information);

        bindBackButton();
        initTabs();
    }

    public void setPushItemCallback(ItemViewFactory<PushItem> callback) {
        this.pushItemCallback = callback;
    }

    public void setTabListener(PushItemListener listener) {
        this.tabListener = listener;
    }

    public void setMessageListener(PushItemClickListener listener) {
        this.messageListener = listener;
    }

    public void dispatchPushItems(List<PushItem> items) {
        // pages is null until initTabs has run, so items that arrive earlier are dropped rather
        // than queued.
        if (pages == null) {
            return;
        }
        for (PushMessageFragment page : pages) {
            page.filterAndShow(items);
        }
    }

    public void setDataProvider(ContextVersionProvider provider) {
        this.dataProvider = provider;
    }
}
