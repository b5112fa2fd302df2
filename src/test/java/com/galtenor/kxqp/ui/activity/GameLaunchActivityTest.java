package com.galtenor.kxqp.ui.activity;

import android.app.Application;
import android.content.Intent;

import com.github.shadowsocks.bg.VpnService;

import android.widget.CheckBox;
import android.widget.TextView;

import app.dialog.AntiDroppingDialog;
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

import proxy.AccelerationManager;

import app.init2.SocketKeepAliveTask;
import com.android.socket.Command;

import static com.galtenor.kxqp.support.AccelerateTestSupport.runStartedServices;
import static com.galtenor.kxqp.support.AccelerateTestSupport.server;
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
     * A3: the launch screen picks a region and node for the game from the server, has the VPN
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
     * A8: the push socket's "RefreshProxy" command stops the core, picks the last launched game's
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
     * A9: back from the game, the launch screen shows the anti-dropping guide (it has shown fewer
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

    /** The launch screen runs up to starting the game (five seconds or more), and the user comes back from the game to it. */
    private static void backFromTheGame(ActivityController<GameLaunchActivity> screen) throws Exception {
        TextView progress = screen.get().findViewById(R.id.tv_pg);
        assertTrue(waitUntil(() -> "100%".contentEquals(progress.getText())) || waitUntil(() -> "100%".contentEquals(progress.getText())));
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
