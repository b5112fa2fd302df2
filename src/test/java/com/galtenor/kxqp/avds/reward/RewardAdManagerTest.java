package com.galtenor.kxqp.avds.reward;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.avds.CallBackForRewarAdAction;
import com.galtenor.kxqp.avds.RewardAvd;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardAdManagerTest {

    /**
     * A reward video loaded through the ad socket's config and played to its end reports the
     * reward when it closes.
     */
    @Test
    public void videoPlayedToItsEndGrantsTheReward() throws Exception {
        StandIn.start();
        DataInfo.setApplicationContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<RewardAvd> loaded = new CopyOnWriteArrayList<>();
        List<Object[]> dismissed = new CopyOnWriteArrayList<>();
        RewardAdManager manager = new RewardAdManager("acc_time");
        manager.loadAd(activity, 1, ad -> loaded.add(ad), new CallBackForRewarAdAction() {
            @Override
            public void onAdDismiss(boolean isRewardValid, int adPlat, String adId) {
                dismissed.add(new Object[]{isRewardValid, adPlat, adId});
            }

            @Override
            public void onHandle(int action, Map<String, Object> map) {
            }
        });
        waitFor(() -> !loaded.isEmpty());
        assertNotNull(loaded.get(0));

        manager.showAd(activity);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        TextView close = findText(video.getWindow().getDecorView(), "关闭");
        assertEquals(null, close);
        // the video plays its fifteen seconds; then its close text closes it
        waitFor(() -> findText(video.getWindow().getDecorView(), "关闭") != null);
        findText(video.getWindow().getDecorView(), "关闭").performClick();
        waitFor(() -> !dismissed.isEmpty());
        assertEquals(true, dismissed.get(0)[0]);
        assertEquals(17, dismissed.get(0)[1]);
        assertEquals("gdt-reward-main", dismissed.get(0)[2]);
        assertFalse(video.isShowing());
    }

    /** An ad that the ad server can't fill is passed over for the next best one. */
    @Test
    public void unfilledAdGivesWayToTheNextBest() throws Exception {
        StandIn.start();
        DataInfo.setApplicationContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<RewardAvd> loaded = new CopyOnWriteArrayList<>();
        new RewardAdManager("acc_time").loadAd(activity, 2, ad -> loaded.add(ad), new CallBackForRewarAdAction() {
            @Override
            public void onAdDismiss(boolean isRewardValid, int adPlat, String adId) {
            }

            @Override
            public void onHandle(int action, Map<String, Object> map) {
            }
        });
        waitFor(() -> !loaded.isEmpty());
        ParallelAdBean best = (ParallelAdBean) loaded.get(0).getValueFromInfoMap("ad_info_key");
        assertEquals("gdt-reward-main", best.getAdId());
        assertEquals(800, best.getPrice());
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
