package com.galtenor.kxqp.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.ui.fragment.AccelerateFragment;

import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.ServerUrls;
import standin.AccelerateEndpoints;

import static com.galtenor.kxqp.support.AccelerateTestSupport.showAccelerateTab;
import static com.galtenor.kxqp.support.AccelerateTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyForAccelerateActivityTest {

    /**
     * The tab's apply entry opens the apply screen, which lists the installed apps that are
     * not among the supported games (Racer is); the ones the user ticks are reported to the
     * server, and the screen closes.
     */
    @Test
    public void reportsTheTickedInstalledGames() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccelerateFragment tab = showAccelerateTab(main, "com.example.racer", "com.example.notes", "com.example.chess");
        ((View) tab.applyGameText.getParent()).performClick(); // the list's footer
        Intent intent = shadowOf(main).getNextStartedActivity();
        ApplyForAccelerateActivity apply = Robolectric.buildActivity(ApplyForAccelerateActivity.class, intent).setup().get();
        RecyclerView list = apply.findViewById(R.id.rv_game);
        assertTrue(waitUntil(() -> list.getChildCount() == 2));

        list.getChildAt(1).performClick();
        String ticked = apply.adapter.games.get(1).packageName;
        apply.findViewById(R.id.apply_accelerate_tv).performClick();

        assertTrue(waitUntil(apply::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[" + ticked + "]", AccelerateEndpoints.applied.keySet().toString());
    }

    /**
     * Offline: the report gets no answer; the spinner, which back can't close, goes away with
     * the failure's message, and the screen stays for another try.
     */
    @Test
    public void aFailedReportEndsTheSpinnerWithItsMessage() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccelerateFragment tab = showAccelerateTab(main, "com.example.racer", "com.example.notes");
        ((View) tab.applyGameText.getParent()).performClick();
        ApplyForAccelerateActivity apply = Robolectric.buildActivity(ApplyForAccelerateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = apply.findViewById(R.id.rv_game);
        assertTrue(waitUntil(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        String reportUrl = ServerUrls.REPORT_ACC_URL;
        ServerUrls.REPORT_ACC_URL = "https://127.0.0.1:1/boost/reportacc";
        try {
            apply.findViewById(R.id.apply_accelerate_tv).performClick();
            assertTrue(waitUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            ServerUrls.REPORT_ACC_URL = reportUrl;
        }
        assertFalse(apply.loadingDialog.isShowing());
        assertFalse(apply.isFinishing());
    }
}
