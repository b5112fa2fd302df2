/*
 * Application-wide activity callbacks, registered by MainActivity, that decide whether to show a
 * hot-start splash ad when the user comes back to the app. onActivityPaused sets uiPaused for
 * matching screens, and onActivityStopped passes their stop to HomeKeyEventReceiver.
 * onActivityResumed combines uiPaused with the receiver's static home-key flags and
 * MainActivity.mainInsertPending to run the splash check and the ad module's main-UI steps at
 * position 4. MainActivity itself matches isHomeActivity, because it extends
 * StoragePermissionActivity. Created and destroyed activities of the whole app are added to and
 * removed from LifeCycleUtil.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import app.push.StoragePermissionActivity;

import com.android.admodule.impl.IAdModuleImpl;
import com.android.feedback.impl.images.ActivityShowImages;
import com.mibelor.na.R;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.swipe.LifeCycleUtil;
import com.galtenor.kxqp.ui.activity.FeedbackActivity;
import com.galtenor.kxqp.ui.fragment.AccelerateFragment;
import com.galtenor.user.account.ActivityLogin;
import com.github.shadowsocks.LaunchActivity;

import logging.Logger;

import ads.splash.SplashManager;

public class HomeLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Set when a matching screen pauses and never cleared in this class. After the first pause the
     * home-key flag alone decides each later splash check.
     */
    public boolean uiPaused;
    public final MainActivity mainActivity;
    public final String tag;
    public final MainActivity.SplashAdController splashAdHelper;

    public HomeLifecycleCallbacks(MainActivity mainActivity, String tag) {
        this.mainActivity = mainActivity;
        this.tag = tag;
        splashAdHelper = new MainActivity.SplashAdController();
    }

    /**
     * The splash is marked loaded before the ad activity starts (hot-start flag true, position 4).
     * Because this runs inside showSplashAd, the getLoaded check in onActivityResumed then sees
     * true and skips mainUiOnResume.
     */
    public static void showSplashAdOnHome(Activity activity) {
        SplashManager.getInstance().setLoaded(true);
        IAdModuleImpl.startAdSplashActivity(activity, true, R.drawable.acc_splash, R.drawable.icon, 4);
    }

    /**
     * True for the listed activity types and for the third-party activities matched by exact class
     * name. SplashActivity is ruled out first, so it never matches, even through a listed
     * supertype.
     */
    public final boolean isHomeActivity(Activity activity) {
        String className = activity.getComponentName().getClassName();
        Logger.d(tag, "checkHomeActivity: className = " + className);
        if (activity instanceof SplashActivity) {
            return false;
        }
        return activity instanceof StoragePermissionActivity
                || activity instanceof FeedbackActivity
                || activity instanceof ActivityShowImages
                || activity instanceof LaunchActivity
                || activity instanceof CommonWebActivity
                || activity instanceof ActivityLogin
                || TextUtils.equals(className, "com.cmic.gen.sdk.view.GenLoginAuthActivity")
                || TextUtils.equals(className, "com.baidu.mobads.sdk.api.MobRewardVideoActivity")
                || TextUtils.equals(className, "com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity")
                || TextUtils.equals(className, "com.alimm.tanx.core.ad.ad.template.rendering.table.screen.TableScreenPortraitActivity")
                || TextUtils.equals(className, "com.anythink.basead.ui.ATPortraitActivity");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every activity of the app is recorded, not only the matching ones.
        LifeCycleUtil.addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        String className = activity.getComponentName().getClassName();
        Logger.d(tag, "onActivityResumed: " + className);
        if (isHomeActivity(activity)) {
            Logger.d(tag, "onResume: uiHasPause = " + uiPaused + ",  mHomePressed = " + HomeKeyEventReceiver.checkHomeAd);
            // When a cold-start interstitial is pending and the splash home-ad flag is set, the
            // flags and the home-ad state are cleared, and this resume does nothing else. No
            // splash check and no mainUiOnResume follow.
            if (HomeKeyEventReceiver.splashHomeAd && MainActivity.mainInsertPending) {
                Logger.d(tag,"onActivityResumed: MainInsert return");
                MainActivity.mainInsertPending = false;
                HomeKeyEventReceiver.splashHomeAd = false;
                HomeKeyEventReceiver.resetHomeAd();
                return;
            }
            // The splash check runs only for a screen that paused earlier and while a home-key
            // press is recorded. The same position 4 goes to showSplashAd and mainUiOnCreate.
            if (uiPaused && HomeKeyEventReceiver.checkHomeAd) {
                MainActivity.setHomePressed(mainActivity, true);
                SplashManager.addLaunchCount();
                splashAdHelper.showSplashAd(activity, 4, () -> showSplashAdOnHome(activity), null);
                MainActivity.getAdModule(mainActivity).mainUiOnCreate(activity, 4);
            }
            // Cleared after every matching resume, so one home press leads to at most one splash
            // check.
            HomeKeyEventReceiver.resetHomeAd();
            boolean splashStatus = SplashManager.getInstance().getLoaded();
            Logger.d(tag, "onActivityResumed: splashStatus=" + splashStatus);
            // If the splash lambda ran above, getLoaded is true and mainUiOnResume is skipped for
            // this resume.
            if (!splashStatus) {
                MainActivity.getAdModule(mainActivity).mainUiOnResume(activity);
            }
        }
        // Compared by exact class name, so a subclass of SplashActivity does not set the banner
        // flag.
        if ("com.galtenor.kxqp.splash.SplashActivity".equals(className)) {
            AccelerateFragment.resetBannerOnResume = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.d(tag, "onActivityPaused: " + activity.getComponentName().getClassName());
        if (isHomeActivity(activity)) {
            uiPaused = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.d(tag, "onActivityStopped: " + activity.getComponentName().getClassName());
        // Only stops of matching screens are passed to HomeKeyEventReceiver.
        if (isHomeActivity(activity)) {
            HomeKeyEventReceiver.onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LifeCycleUtil.removeActivity(activity);
    }

}
