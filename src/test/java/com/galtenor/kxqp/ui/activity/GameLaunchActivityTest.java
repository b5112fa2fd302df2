package com.galtenor.kxqp.ui.activity;

import android.app.Application;
import android.content.Intent;

import com.github.shadowsocks.bg.VpnService;

import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.boot.UpdateConfigurationHelper;
import app.dialog.AntiDroppingDialog;
import app.dialog.FlatButtonDialog;
import app.dialog.RatingDialog;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import proxy.AccelerationManager;

import app.init2.SocketKeepAliveTask;
import com.android.socket.Command;
import wx.assistant.SiYuEntryManager;

import static com.galtenor.kxqp.support.AccelerateTestSupport.runStartedServices;
import static com.galtenor.kxqp.support.AccelerateTestSupport.server;
import static com.galtenor.kxqp.support.AccelerateTestSupport.showAccelerateTab;
import static com.galtenor.kxqp.support.AccelerateTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameLaunchActivityTest {

    /** The services that the last launch ran. */
    private static final List<String> services = new ArrayList<>();

    /**
     * The launch screen picks a region and node for the game from the server, has the VPN
     * core accelerate the game on that node, watches the network while it runs and starts the
     * game.
     */
    @Test
    public void acceleratesTheGameOnANodeAndStartsIt() throws Exception {
        launch("com.example.tinygame");
        String node = AccelerationManager.INSTANCE.getNodeAddress().getFirst();
        assertEquals(System.getProperty("standin.addr", "127.0.0.1"), node);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(waitUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && "com.example.tinygame".equals(next.getComponent().getPackageName());
        }));
        assertTrue(services.toString(), services.contains("com.galtenor.kxqp.proxy.netwatch.ReportNetDataService"));
    }

    /**
     * The push socket's "RefreshProxy" command stops the core, picks the last launched game's
     * node afresh from the server and starts the core on it again.
     */
    @Test
    public void refreshProxyCommandRestartsTheCoreOnAFreshNode() throws Exception {
        launch("com.example.tinygame");
        Application app = RuntimeEnvironment.getApplication();
        String before = AccelerationManager.INSTANCE.getCurrentConfig();
        while (shadowOf(app).getNextStoppedService() != null) {
            // the launch's own stops
        }
        new SocketKeepAliveTask.SocketCallbacks(app).onCommand(new Command("c1", "RefreshProxy", null));

        List<Intent> stopped = new ArrayList<>();
        assertTrue(waitUntil(() -> {
            Intent stop = shadowOf(app).getNextStoppedService();
            if (stop != null) {
                stopped.add(stop);
            }
            return !before.equals(AccelerationManager.INSTANCE.getCurrentConfig());
        }));
        assertEquals(VpnService.class.getName(), stopped.get(0).getComponent().getClassName());
        runStartedServices();
        assertTrue(VpnService.connected.containsKey("com.example.tinygame"));
        assertEquals(System.getProperty("standin.addr", "127.0.0.1"), AccelerationManager.INSTANCE.getNodeAddress().getFirst());
    }

    /**
     * Back from the game, the launch screen shows the anti-dropping guide (it has shown fewer
     * than three times); the user ticks it away for later returns.
     */
    @Test
    public void backFromTheGameTheAntiDroppingGuideShows() throws Exception {
        backFromTheGame(launch("com.example.tinygame"));
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AntiDroppingDialog));
        AntiDroppingDialog guide = (AntiDroppingDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        ((CheckBox) guide.findViewById(R.id.cb_ignore)).setChecked(true);
        guide.findViewById(R.id.cancel_tv).performClick();
        assertFalse(guide.isShowing());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("SP_HELLO", 0).getBoolean("KEY_NO_MORE_PROMPT", false));
    }

    /**
     * On the third return that gets past the anti-dropping guide (ticked away earlier, two
     * returns counted), the launch screen asks for a rating; "去好评" opens the app's market page
     * and ends the prompts.
     */
    @Test
    public void thirdCountedReturnFromTheGameAsksForARating() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("SP_HELLO", 0).edit().putBoolean("KEY_NO_MORE_PROMPT", true).commit();
        app.getSharedPreferences("sp_launch_info", 0).edit().putInt("SP_KEY_LAUNCH_TIME_FOR_APP_RATING", 2).commit();
        ActivityController<GameLaunchActivity> screen = launch("com.example.tinygame");
        backFromTheGame(screen);
        RatingDialog rating = (RatingDialog) waitForDialog(screen.get(), RatingDialog.class);
        assertEquals(3, app.getSharedPreferences("sp_launch_info", 0).getInt("SP_KEY_LAUNCH_TIME_FOR_APP_RATING", 0));
        rating.btnConfirm.performClick();
        assertTrue(app.getSharedPreferences("sp_launch_info", 0).getBoolean("SP_KEY_APP_RATING_CLICKED", false));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * Back from the game (through the launch screen) on the accelerate tab, the tab invites the
     * user to the game's players' group (the server has one for Racer; the first counted return);
     * "立即加入" marks it joined and asks to jump to WeChat.
     */
    @Test
    public void backOnTheAccelerateTabItInvitesToTheGamesGroup() throws Exception {
        ActivityController<FragmentActivity> main = Robolectric.buildActivity(FragmentActivity.class).setup();
        showAccelerateTab(main.get(), "com.example.racer");
        // the app's configuration pull (at its start) brings the server's WeChat entries
        UpdateConfigurationHelper.Companion.updateConfiguration(main.get());
        assertTrue(waitUntil(() -> SiYuEntryManager.Companion.getOrCreate(main.get()).isEntryOpened("end_game_addgroup")));
        // and the server's WeCom-friend check: the user is none, so the invitation may show
        assertTrue(waitUntil(() -> "false".equals(main.get().getSharedPreferences("sp_siyu_info", 0).getString("SP_KEY_IS_WECOM_FRIEND", null))));
        main.pause().stop();
        ActivityController<GameLaunchActivity> screen = launch("com.example.racer");
        backFromTheGame(screen);
        screen.get().finish();
        screen.pause().stop().destroy();
        main.restart().resume();
        FlatButtonDialog invite = (FlatButtonDialog) waitForDialog(main.get(), FlatButtonDialog.class);
        assertTrue(invite.tvTitle.getText().toString().endsWith("玩家交流群邀请你加入"));
        invite.btnConfirm.performClick();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app.getSharedPreferences("sp_launch_info", 0).getBoolean("SP_KEY_JOIN_GROUP_CLICKED", false));
        assertEquals(1, app.getSharedPreferences("sp_launch_info", 0).getInt("SP_KEY_LAUNCH_TIME_FOR_GROUP", 0));
    }

    /** The dialog of that class that the screen shows, once it shows. */
    private static Fragment waitForDialog(FragmentActivity screen, Class<?> dialog) throws Exception {
        Fragment[] found = new Fragment[1];
        assertTrue(waitUntil(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (dialog.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** The launch screen runs up to starting the game (five seconds or more), and the user comes back from the game to it. */
    private static void backFromTheGame(ActivityController<GameLaunchActivity> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String game = screen.get().getTargetPackage();
        BooleanSupplier started = () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && game.equals(next.getComponent().getPackageName());
        };
        assertTrue(waitUntil(started) || waitUntil(started));
        screen.pause().stop().restart().resume();
    }

    /** Opens the launch screen for an installed game, as the line choice does, until the core connects it. */
    private static ActivityController<GameLaunchActivity> launch(String pkg) throws Exception {
        server(pkg);
        // as in a new process: the network watch of earlier launches ends (it restores their game)
        for (Thread watch : Thread.getAllStackTraces().keySet()) {
            if (watch instanceof android.os.HandlerThread && "ReportNetDataService".equals(watch.getName())) {
                ((android.os.HandlerThread) watch).quit();
                watch.join(2000);
            }
        }
        AccelerationManager.INSTANCE.stopService(); // as in a new process, the core runs nothing yet
        VpnService.connected.clear();
        ShadowVpnService.setPrepareResult(null); // the user has allowed the VPN
        ActivityController<GameLaunchActivity> screen = Robolectric.buildActivity(GameLaunchActivity.class, new Intent()
                .putExtra("PROXY_APPS", pkg).putExtra("CAN_SPEED", 1)).setup();
        services.clear();
        assertTrue(waitUntil(() -> {
            try {
                services.addAll(runStartedServices());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return VpnService.connected.containsKey(pkg);
        }));
        return screen;
    }
}
