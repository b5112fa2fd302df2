package com.galtenor.kxqp.avds.interstitial;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.admodule.impl.IAdModuleImpl;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.info.DataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.init2.AdInitTask;
import standin.StandIn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    /**
     * On the main screen of a user past the new-user days, IAdModuleImpl's hooks load the
     * interstitial that the ad socket names and show it once the screen resumes.
     */
    @Test
    public void mainScreenShowsTheInterstitial() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        DataInfo.setApplicationContext(app);
        // the interstitial periods, as the ad configuration pull stores them
        AdConfig.updateAdTimeConfig(app, "{\"insert\":{\"main_time\":30,\"main_min\":10}}");
        // App's start-up (AdInitTask) recorded the first use as now, and IAdModuleImpl keeps it for
        // the process: three days on, a new process reads the stored first use again
        AdInitTask.awaitInit();
        app.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putBoolean("set_new_user_time", true)
                .putLong("new_user_first_time", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
        Field firstUse = IAdModuleImpl.class.getDeclaredField("sNewUserFirstTime");
        firstUse.setAccessible(true);
        firstUse.setLong(null, 0L);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        IAdModuleImpl module = new IAdModuleImpl();
        assertTrue(module.mainUiOnCreate(main, 1));
        module.mainUiOnResume(main);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(findText(ad.getWindow().getDecorView(), "Sky Pilot") != null);
        findText(ad.getWindow().getDecorView(), "关闭").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isShowing());
        firstUse.setLong(null, 0L);
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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
