package app.boot;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.ui.activity.GameLaunchActivity;
import com.galtenor.kxqp.ui.fragment.AccelerateFragment;
import com.galtenor.kxqp.ui.vip.VipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.FreeSpeedConfig;
import standin.StandIn;

import static com.galtenor.kxqp.support.AccelerateTestSupport.showAccelerateTab;
import static com.galtenor.kxqp.support.AccelerateTestSupport.waitUntil;
import static com.galtenor.kxqp.support.AccelerateTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccelerateRewardAdTest {

    /**
     * On a start after a game was accelerated (its line is cached), the tab offers a non-VIP
     * user a reward video on each game that the server accelerates free; the video watched to its
     * end grants that game the VIP line and runs the accelerate chain to its launch screen.
     */
    @Test
    public void aWatchedVideoGivesTheGameTheVipLineAndLaunchesIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SpUtils.getInstance(activity, "sp_node_cache").putString("sp_node_cache_game_pkg", "com.example.racer");
        DataInfo.setApplicationContext(RuntimeEnvironment.getApplication());
        StandIn.start();
        FreeSpeedConfig.loadConfig(activity);
        AccelerateFragment tab = showAccelerateTab(activity, "com.example.racer");
        assertEquals(1, withText(tab.getView(), "看视频免费加速").size());

        ((View) withText(tab.getView(), "看视频免费加速").get(0).getParent()).performClick();
        // the video plays its fifteen seconds; then its close text closes it
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && !withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关闭").isEmpty())
                || waitUntil(() -> !withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关闭").isEmpty()));
        Dialog video = ShadowDialog.getLatestDialog();
        withText(video.getWindow().getDecorView(), "关闭").get(0).performClick();

        assertTrue(waitUntil(() -> VipManager.Companion.getInstance(activity).isRewardAdVip("com.example.racer")));
        assertTrue(waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameLaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("com.example.racer", launch.getStringExtra("PROXY_APPS"));
    }
}
