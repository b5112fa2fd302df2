package com.galtenor.kxqp.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.admodule.impl.IAdModuleImpl;
import com.android.handle.manager.R;
import com.galtenor.kxqp.info.DataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AdEndpoints;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * D1: the splash screen that IAdModuleImpl opens asks the ad socket for the main position's
     * config, loads its ads in parallel, shows the best priced one with its countdown, and closes
     * when the ad ends.
     */
    @Test
    public void coldStartShowsTheBestSplashAdAndCloses() throws Exception {
        StandIn.start();
        // what the main process's start (MainProcessDelegate) does first
        DataInfo.setApplicationContext(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IAdModuleImpl.startAdSplashActivity(host, true, 0, 0, 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, started).setup();
        SplashActivity splash = controller.get();
        ViewGroup ads = splash.findViewById(R.id.adsRl);
        waitFor(() -> findText(ads, "Speed Racer"));

        assertEquals("splash", last().get("ad_ty").getAsString());
        assertEquals("main", last().get("ad_pos").getAsString());
        assertTrue(splash.adHasShow);
        assertEquals(View.VISIBLE, splash.bottomView.getVisibility());
        assertTrue(!splash.isFinishing());
        // the ad runs its five seconds, then the splash closes to the screen below
        waitFor(splash::isFinishing);
        controller.pause().stop().destroy();
    }

    /**
     * D1, back from the background: what HomeLifecycleCallbacks.showSplashAdOnHome starts (position
     * 4) shows the home position's ad, loaded by its own strategy (v0).
     */
    @Test
    public void returnFromBackgroundShowsTheHomeSplashAd() throws Exception {
        StandIn.start();
        DataInfo.setApplicationContext(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IAdModuleImpl.startAdSplashActivity(host, true, 0, 0, 4);
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        SplashActivity splash = controller.get();
        waitFor(() -> findText(splash.findViewById(R.id.adsRl), "Castle Guard"));
        assertEquals("home", last().get("ad_pos").getAsString());
        // skipping closes it at once
        waitFor(() -> findText(splash.findViewById(R.id.adsRl), "跳过 3"));
        clickText(splash.findViewById(R.id.adsRl), "跳过");
        waitFor(splash::isFinishing);
        controller.pause().stop().destroy();
    }

    /** D1: with no ad to show (the ad server sends a VIP none), the splash screen closes at once. */
    @Test
    public void vipGetsNoSplashAd() throws Exception {
        StandIn.start();
        DataInfo.setApplicationContext(RuntimeEnvironment.getApplication());
        DataInfo.setIsVip(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IAdModuleImpl.startAdSplashActivity(host, true, 0, 0, 1);
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        SplashActivity splash = controller.get();
        waitFor(splash::isFinishing);
        assertEquals(1, last().get("is_vip").getAsInt());
        assertTrue(!splash.adHasShow);
        controller.pause().stop().destroy();
        DataInfo.setIsVip(false);
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static com.google.gson.JsonObject last() {
        return AdEndpoints.sessions.get(AdEndpoints.sessions.size() - 1);
    }

    private static boolean findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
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
