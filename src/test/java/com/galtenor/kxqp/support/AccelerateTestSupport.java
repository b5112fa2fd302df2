package com.galtenor.kxqp.support;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.ui.fragment.AccelerateFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

import account.dialog.ApiConfig;
import app.util.ServerUrls;
import standin.GamesEngineEndpoints;
import standin.StandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone the accelerate tests run on: the server stand-in, installed games, the screen's texts. */
public final class AccelerateTestSupport {

    /**
     * The phone with the given games installed before the app's process started: the caches of
     * installed packages and games, which a process starts without, are dropped (they would hold
     * the last test's package manager, packages and games).
     */
    public static StandIn server(String... games) throws Exception {
        for (String pkg : games) {
            installGame(pkg);
        }
        for (String cache : new String[]{"pManager", "installedPackagesCache"}) {
            java.lang.reflect.Field f = com.galtenor.kxqp.util.AppInfoUtils.class.getDeclaredField(cache);
            f.setAccessible(true);
            f.set(null, null);
        }
        app.util.AppInfoUtils.packageCache = null;
        java.lang.reflect.Field gameCache = app.download5.GameInfoCache.class.getDeclaredField("cache");
        gameCache.setAccessible(true);
        gameCache.set(null, new HashMap<>());
        ApiConfig.domainSuffix = ServerUrls.domain;
        ApiConfig.initUrls();
        return StandIn.start();
    }

    /**
     * The accelerate tab on the main screen, as MainFragment shows it, with the games installed,
     * on a first start: the user lets the app read the installed apps, and the list loads (the
     * server's three recommended games are in it, installed or not).
     */
    public static AccelerateFragment showAccelerateTab(FragmentActivity activity, String... games) throws Exception {
        server(games);
        AccelerateFragment tab = new AccelerateFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.emptyLayout.performClick();
        // the app asks first where the channel needs the user's leave
        waitUntil(() -> tab.permissionDialog != null && tab.permissionDialog.getView() != null
                || tab.adapter.getData().size() >= 3);
        if (tab.permissionDialog != null) {
            withText(tab.permissionDialog.getView(), "去开启").get(0).performClick();
        }
        assertTrue(waitUntil(() -> tab.adapter.getData().size() >= 3));
        return tab;
    }

    /** Installs a game with a launcher screen from the game server's file, as the user would have. */
    private static void installGame(String pkg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        byte[] file = GamesEngineEndpoints.apk(pkg);
        Files.write(apk.toPath(), file == null ? new byte[0] : file);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 12;
        info.versionName = "2.4.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Runs the services started so far, as Android would; gives their class names. */
    @SuppressWarnings("unchecked")
    public static List<String> runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> ran = new ArrayList<>();
        for (Intent svc; (svc = shadowOf(app).getNextStartedService()) != null; ) {
            String name = svc.getComponent().getClassName();
            ServiceController<? extends Service> running = services.get(name);
            if (running == null || running.get().getApplication() != app) {
                running = Robolectric.buildService((Class<? extends Service>) Class.forName(name), svc).create();
                services.put(name, running);
            }
            running.withIntent(svc).startCommand(0, 1);
            ran.add(name);
        }
        return ran;
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    /** The visible views under root whose text is the given one. */
    public static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View v, String text, List<TextView> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, found);
            }
        }
    }
}
