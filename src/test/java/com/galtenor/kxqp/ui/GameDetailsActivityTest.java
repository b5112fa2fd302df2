package com.galtenor.kxqp.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.util.FileUtil;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.qualavik.PackageChangeReceiver;
import app.util.GameInfoUtil;
import standin.GamesEngineEndpoints;

import static com.galtenor.kxqp.ui.GamesTestSupport.install;
import static com.galtenor.kxqp.ui.GamesTestSupport.server;
import static com.galtenor.kxqp.ui.GamesTestSupport.settle;
import static com.galtenor.kxqp.ui.GamesTestSupport.tap;
import static com.galtenor.kxqp.ui.GamesTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A search result opens the game's details (info, tags, screenshots); its download
 * button downloads the game (after the mobile-data prompt) and hands the APK to the phone's
 * installer; the main screen's package receiver relays the install and the removal, and the
 * button follows:
 * 下载, 安装, 加速, 下载.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDetailsActivityTest {

    @Test
    public void showsTheGameAndDownloadsAndInstallsIt() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // the main screen's package receiver, as MainActivity registers it behind these pages
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        app.registerReceiver(new PackageChangeReceiver(), packages);
        GameSearchActivity search = Robolectric.buildActivity(GameSearchActivity.class).setup().get();
        settle();
        tap("迷你小镇");
        settle();
        tap("种田养殖的休闲模拟经营");
        Intent open = shadowOf(search).getNextStartedActivity();
        GameDetailsActivity details = Robolectric.buildActivity(GameDetailsActivity.class, open).setup().get();
        settle();
        String shown = String.join("|", texts());
        assertTrue(shown, shown.contains("下载|迷你小镇|发行商：示例游戏发行|4.4|分享|"));
        assertTrue(shown, shown.contains("|休闲|精选|游戏介绍|迷你小镇：种田养殖的休闲模拟经营。支持加速，联机更稳定。"));
        assertTrue(shown, shown.contains("当前版本|1.2.0|安装包大小|256KB"));
        assertEquals(3, ((RecyclerView) details.findViewById(R.id.game_img)).getAdapter().getItemCount());

        tap("下载");
        settle();
        tap("继续下载");
        settle();
        assertTrue(String.join("|", texts()), String.join("|", texts()).contains("安装|迷你小镇|发行商"));
        String apk = GameInfoUtil.getBaseApkPath(app, "com.example.tinygame");
        assertEquals(GamesEngineEndpoints.downloadInfo(GamesEngineEndpoints.game("com.example.tinygame")).get("md5").getAsString(),
                FileUtil.computeFileMd5(apk));

        PackageInfo installed = install(shadowOf(app).getNextStartedActivity(), apk);
        settle();
        assertEquals(3, installed.versionCode);
        assertTrue(String.join("|", texts()), String.join("|", texts()).contains("加速|迷你小镇|发行商"));
        assertFalse(new File(apk).exists());

        shadowOf(app.getPackageManager()).removePackage("com.example.tinygame");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.tinygame")));
        settle();
        assertTrue(String.join("|", texts()), String.join("|", texts()).contains("下载|迷你小镇|发行商"));
    }
}
