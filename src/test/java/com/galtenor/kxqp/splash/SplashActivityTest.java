package com.galtenor.kxqp.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.admodule.impl.IAdModuleImpl;
import com.android.handle.manager.R;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.network.ApiSeverManager;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.activity.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.init2.AdInitTask;
import standin.AdEndpoints;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * What App's start-up does in each process (InitScheduler runs it once a JVM here), then, on
     * the way to the main screen, HelloActivity's pull of the ad configuration.
     */
    @Before
    public void startedApp() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        new AdInitTask(app).run();
        ApiSeverManager.pullAdFromServer(app);
        SharedPreferences adConfig = app.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        waitFor(() -> adConfig.contains("ad_show_day") && adConfig.contains("new_ad_time_config"));
    }

    /**
     * A cold start: the main screen opens the splash screen (position 1), which asks the ad
     * socket for the main position's config, loads its ads in parallel, shows the best priced one
     * with its countdown, and closes when the ad ends.
     */
    @Test
    public void coldStartShowsTheBestSplashAdAndCloses() throws Exception {
        StandIn.start();
        int before = AdEndpoints.sessions.size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("position", 0));

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, started).setup();
        SplashActivity splash = controller.get();
        ViewGroup ads = splash.findViewById(R.id.adsRl);
        waitFor(() -> findText(ads, "Speed Racer"));

        // the main screen's banner (a "splash" session at "short") asks the ad socket on its own
        // thread, so the splash screen's session need not be the last one
        synchronized (AdEndpoints.sessions) {
            assertTrue(AdEndpoints.sessions.subList(before, AdEndpoints.sessions.size()).stream().anyMatch(s ->
                    "splash".equals(s.get("ad_ty").getAsString()) && "main".equals(s.get("ad_pos").getAsString())));
        }
        assertTrue(splash.adHasShow);
        assertEquals(View.VISIBLE, splash.bottomView.getVisibility());
        assertTrue(!splash.isFinishing());
        // the ad runs its five seconds, then the splash closes to the screen below
        waitFor(splash::isFinishing);
        controller.pause().stop().destroy();
    }

    /**
     * Back from the background: the user leaves a screen with the home key and comes back;
     * the main screen's HomeLifecycleCallbacks opens the home position's splash ad (position 4),
     * loaded by its own strategy (v0), which the user skips.
     */
    @Test
    public void returnFromBackgroundShowsTheHomeSplashAd() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop();
        screen.restart().start().resume();

        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(4, started.getIntExtra("position", 0));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, started).setup();
        SplashActivity splash = controller.get();
        waitFor(() -> findText(splash.findViewById(R.id.adsRl), "Castle Guard"));
        assertEquals("home", last().get("ad_pos").getAsString());
        // skipping closes it at once
        waitFor(() -> findText(splash.findViewById(R.id.adsRl), "跳过 3"));
        clickText(splash.findViewById(R.id.adsRl), "跳过");
        waitFor(splash::isFinishing);
        controller.pause().stop().destroy();
    }

    /** With no ad to show (the ad server sends a VIP none), the splash screen closes at once. */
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
