package com.galtenor.kxqp.avds.banner;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.avds.CallBackForAdAction;
import com.galtenor.kxqp.info.DataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest {

    /**
     * The accelerate tab's banner (BannerAdManager.loadAdNew, then showAd once loaded) loads the
     * native ad that the ad socket names and hands back its rendered view, with the ad's title.
     */
    @Test
    public void bannerHandsBackTheRenderedNativeAd() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        DataInfo.setApplicationContext(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> shown = new CopyOnWriteArrayList<>();
        BannerAdManager manager = new BannerAdManager();
        // as the accelerate tab does: once the best ad is loaded, show it
        manager.loadAdNew(activity, ad -> manager.showAd(), new CallBackForAdAction() {
            @Override
            public void onHandle(int action, Map<String, Object> map) {
                if (action == 1004 && map.get("ad_view") != null) {
                    shown.add((View) map.get("ad_view"));
                }
            }
        });
        waitFor(() -> !shown.isEmpty());
        assertTrue(hasText(shown.get(0), "Farm Days"));
        assertEquals(1, shown.size());
    }

    /** The accelerate tab's info ad (loadBannerIcon) shows the native ad in the icon style. */
    @Test
    public void infoAdShowsTheIconStyle() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        DataInfo.setApplicationContext(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> shown = new CopyOnWriteArrayList<>();
        BannerAdManager manager = new BannerAdManager();
        manager.loadBannerIcon(activity, ad -> manager.showAd(), new CallBackForAdAction() {
            @Override
            public void onHandle(int action, Map<String, Object> map) {
                if (action == 1004 && map.get("ad_view") != null) {
                    shown.add((View) map.get("ad_view"));
                }
            }
        });
        waitFor(() -> !shown.isEmpty());
        assertTrue(hasText(shown.get(0), "Farm Days"));
        assertTrue(hasText(shown.get(0), "立即打开"));
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
