package app.storage2;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.util.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.galtenor.kxqp.ui.GamesTestSupport.server;
import static com.galtenor.kxqp.ui.GamesTestSupport.settle;
import static com.galtenor.kxqp.ui.GamesTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game's Chinese-patch entry on the accelerate tab (HanzifyManager.hanzifySetting, manual,
 * Chinese) asks the server for the game's patch; the user's "立即汉化" downloads its zip, and the
 * patch's files are written into the game's Android/data folder (all-files access granted, the
 * folder isolated by scoped storage); "恢复原版" writes the original package's files back.
 */
@RunWith(RobolectricTestRunner.class)
public class HanzifyManagerTest {

    @Test
    public void downloadsThePatchAndWritesItIntoTheGamesFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo game = installTinyGame(app);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        HanzifyManager.INSTANCE.hanzifySetting(activity, game.packageName, true, true);
        settle();
        tap("立即汉化");
        // the game's folder under the name that scoped storage leaves open (U+200B before Android/data)
        File ui = new File(ScopedStorage.hideAndroidDataPath(PathUtil.getExternalSubDir(app, game.packageName) + "/files/lang/ui.txt"));
        for (int i = 0; i < 10 && !ui.exists(); i++) {
            settle();
        }
        assertEquals("开始游戏\n设置\n退出\n", new String(Files.readAllBytes(ui.toPath()), StandardCharsets.UTF_8));
        assertTrue(ShadowToast.showedToast(app.getString(com.mibelor.na.R.string.hanzify_success)));

        // "恢复原版": the server's original package puts the game's own files back
        HanzifyManager.INSTANCE.hanzifySetting(activity, game.packageName, true, true);
        settle();
        tap("恢复原版");
        for (int i = 0; i < 10 && !ShadowToast.showedToast(app.getString(com.mibelor.na.R.string.hanzify_clear_success)); i++) {
            settle();
        }
        assertEquals("Start Game\nSettings\nExit\n", new String(Files.readAllBytes(ui.toPath()), StandardCharsets.UTF_8));
        // a game the server has no package for: the failed query is told and the app goes on
        HanzifyManager.INSTANCE.hanzifySetting(activity, "com.example.racer", true, false);
        settle();
        assertTrue(ShadowToast.showedToast(app.getString(com.mibelor.na.R.string.server_error)));
    }

    /** The screen turns while the patch's status dialog shows: the recreated dialog has lost its game and closes. */
    @Test
    public void aTurnedScreenClosesThePatchStatusDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo game = installTinyGame(app);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();

        HanzifyManager.INSTANCE.hanzifySetting(screen.get(), game.packageName, true, true);
        settle();
        tap("立即汉化");
        screen.recreate();
        settle();
        assertTrue(screen.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    /** The server, mounted storage with all-files access given, and Tiny Town (version 3) installed. */
    private static PackageInfo installTinyGame(Application app) throws Exception {
        server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        // the user gave the app all-files access
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.tinygame";
        game.versionCode = 3;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "迷你小镇";
        shadowOf(app.getPackageManager()).installPackage(game);
        return game;
    }
}
