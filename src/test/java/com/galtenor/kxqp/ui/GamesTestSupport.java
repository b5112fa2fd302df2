package com.galtenor.kxqp.ui;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import account.dialog.ApiConfig;
import app.download.DownloadModuleManager;
import app.download2.GameDecorator;
import app.download5.GameInfoCache;
import app.download5.GlobalDownloadSupport;
import app.util.AppInfoUtils;
import app.util.ServerUrls;
import com.galtenor.kxqp.db.GameDatabase;
import com.galtenor.kxqp.db.SearchDbHelper;
import com.open.netacc.App;
import common.DbHelper;
import proxy.AccelerationManager;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The server stand-in, the screens' texts and taps, and the phone's installer, for the games tests. */
public final class GamesTestSupport {

    private GamesTestSupport() {
    }

    /**
     * The server stand-in, with the app's domain set as the start path sets it. The tests share a
     * JVM, where the download chain's singletons and androidx's FileProvider roots were built on an
     * earlier test's app (its context and directories), and games that an earlier test accelerated: they
     * are dropped, as in a new process.
     */
    public static StandIn server() throws Exception {
        ApiConfig.domainSuffix = ServerUrls.domain;
        ApiConfig.initUrls();
        DownloadModuleManager.instance = null;
        AppInfoUtils.packageCache = null;
        GameDatabase.INSTANCE = null;
        SearchDbHelper.INSTANCE = null;
        Object support = clear(GlobalDownloadSupport.class, "instance");
        if (support != null) {
            App.stateReceiver.removeHandler((GameDecorator.DownHandle) support);
        }
        clear(DbHelper.class, "instance");
        ((Map<?, ?>) clear(GameInfoCache.class, "cache")).clear();
        ((Map<?, ?>) clear(FileProvider.class, "sCache")).clear();
        AccelerationManager.connectStartTimes.clear();
        return StandIn.start();
    }

    /** Sets a static field to null (a map is kept) and returns its value. */
    private static Object clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        if (!(value instanceof Map)) {
            field.set(null, null);
        }
        return value;
    }

    /** Runs the main looper for a while as the app's background threads answer. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
    }

    /** The texts shown in the windows (screens and dialogs), in drawing order. */
    public static List<String> texts() throws Exception {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            collect(root, texts, null);
        }
        return texts;
    }

    /** Taps the view that shows the text, in the top window that has one. */
    public static void tap(String text) throws Exception {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> hits = new ArrayList<>();
            collect(roots.get(i), new ArrayList<>(), hits);
            for (View hit : hits) {
                if (text.contentEquals(((TextView) hit).getText())) {
                    while (!hit.isClickable()) {
                        hit = (View) hit.getParent();
                    }
                    hit.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("nothing shows " + text + " in " + texts());
    }

    private static void collect(View v, List<String> texts, List<View> views) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
            if (views != null) {
                views.add(v);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts, views);
            }
        }
    }

    /**
     * The phone's package installer: installs the APK that the app's install intent hands on (a
     * content URI of the app's file provider for that file) and announces it as Android does.
     */
    public static PackageInfo install(Intent installIntent, String apkPath) {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileProvider", new File(apkPath)),
                installIntent.getData());
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        assertNotNull("not an APK: " + apkPath, info);
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
        return info;
    }
}
