package com.galtenor.kxqp.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.ui.activity.GameLaunchActivity;
import com.mibelor.na.R;

import com.galtenor.kxqp.ui.data.model.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog.SelectGameLineDialog;

import java.util.ArrayList;
import java.util.List;

import static com.galtenor.kxqp.support.AccelerateTestSupport.showAccelerateTab;
import static com.galtenor.kxqp.support.AccelerateTestSupport.waitUntil;
import static com.galtenor.kxqp.support.AccelerateTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccelerateFragmentTest {

    /**
     * A1: the tab lists the installed games the server supports (an installed app it doesn't
     * support stays out) with an accelerate button, then the recommended games not installed with
     * a download button, under the server's banners.
     */
    @Test
    public void listsMyGamesAndRecommendedGamesWithBanners() throws Exception {
        AccelerateFragment tab = showAccelerateTab(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "com.example.racer", "com.example.notes");
        assertTrue(waitUntil(() -> tab.banners.size() >= 2));
        List<String> pkgs = new ArrayList<>();
        for (GameInfo g : tab.adapter.getData()) {
            pkgs.add(g.packageName + (g.isInstalled() ? " installed" : ""));
        }
        assertEquals("[com.example.starline, com.example.racer installed, com.example.tinygame]", pkgs.toString());
        assertEquals(1, withText(tab.getView(), "加速").size());
        assertFalse(withText(tab.getView(), "下载").isEmpty());
    }

    /**
     * A2: the line button of an installed game opens the line dialog with the server's regions
     * for it; choosing a common region runs the accelerate chain, which opens the launch screen
     * for that game.
     */
    @Test
    public void choosingALineOpensTheLaunchScreenForTheGame() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccelerateFragment tab = showAccelerateTab(activity, "com.example.racer", "com.example.notes");
        View row = withText(tab.getView(), "加速").get(0);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        withText(row, "线路").get(0).performClick();
        assertTrue(waitUntil(() -> SelectGameLineDialog.Companion.getSelectedArea() != null));
        View dialog = ((SelectGameLineDialog) activity.getSupportFragmentManager().getFragments().get(1)).getView();
        assertEquals(1, withText(dialog, "日本").size());
        GridView common = dialog.findViewById(R.id.gv_normal_speed);
        common.performItemClick(withText(dialog, "日本").get(0), 1, 1);

        assertTrue(waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameLaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("com.example.racer", launch.getStringExtra("PROXY_APPS"));
        assertEquals(1, launch.getIntExtra("CAN_SPEED", 0));
        assertEquals("jp", SelectGameLineDialog.Companion.getSelectedArea().getRegion());
    }
}
