package com.galtenor.kxqp.ui;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.ui.fragment.AccelerateFragment;
import com.galtenor.kxqp.ui.fragment.MainFragment;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.manager.FloatViewManager;
import app.me.MeFragment;
import standin.StandIn;

import static com.galtenor.kxqp.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The main screen holds the three tabs with the accelerate tab shown first, and a tap on
     * a tab shows its page; its start-up tasks store the server's anti-addiction switch and VPN
     * switch, and the floating entry that the server configures shows with its image.
     */
    @Test
    public void mainScreenShowsItsTabsSwitchesAndFloatingEntry() throws Exception {
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        MainFragment tabs = main.mainFragment;
        ViewPager2 pager = tabs.requireView().findViewById(R.id.mainPager);
        assertEquals(tabs.pageIndexes.get("accelerate").intValue(), pager.getCurrentItem());
        waitFor(() -> page(tabs, "accelerate") instanceof AccelerateFragment && page(tabs, "accelerate").isResumed());

        find(tabs.requireView(), "我的").performClick();
        waitFor(() -> page(tabs, "me") instanceof MeFragment && page(tabs, "me").isResumed());
        assertEquals(tabs.pageIndexes.get("me").intValue(), pager.getCurrentItem());

        waitFor(() -> SpUtils.getInstance(main, "sp_config").getBoolean("sp_key_anti_addiction_system_switch", false));
        waitFor(() -> Boolean.TRUE.equals(main.switchModel.getSwitch().getValue()));
        waitFor(() -> WindowManagerGlobal.getInstance().getWindowViews().stream()
                .anyMatch(v -> v.isShown() && v.findViewById(R.id.iv_float_bg) != null));
    }

    /** A floating entry that links to the app market, on a phone with no market app: the tap leaves the screen up. */
    @Test
    public void floatingEntryLinkThatNoAppOpensKeepsTheScreen() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(screen.getApplication()).checkActivities(true);
        new FloatViewManager().handleRedirect(screen, 1, "market://details?id=com.example.racer");
        assertFalse(screen.isFinishing());
    }

    private static Fragment page(MainFragment tabs, String name) {
        return tabs.getChildFragmentManager().findFragmentByTag("f" + tabs.pageIndexes.get(name));
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (View) v.getParent();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View hit = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
