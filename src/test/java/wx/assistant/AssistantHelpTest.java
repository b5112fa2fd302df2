package wx.assistant;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.widget.GameInfoProgressView;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Supplier;

import app.util.AssistantGuideDialog;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WeChat assistant entries are on as the server's config says; a confirmed jump opens the
 * entry's H5 page, or its mini-program through WeChat's SDK; a game not listed yet offers the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantHelpTest {

    @Test
    public void entriesFollowTheConfigAndOpen() throws Exception {
        StandIn.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SiYuEntryManager entries = SiYuEntryManager.Companion.getOrCreate(activity);
        entries.fetchAllEntries();
        waitFor(() -> entries.isEntryOpened("xiaozhushou") ? "" : null);
        assertTrue(entries.isEntryOpened("changjianwenti"));
        assertFalse(entries.isEntryOpened("banner"));

        // the assistant: an H5 page, with the user's ids on its link
        AssistantHelp.INSTANCE.openAssistant(activity);
        Intent page = confirmAndFollow(activity, R.id.confirm);
        assertEquals("com.galtenor.kxqp.ui.CommonWebActivity", page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("https://h5.speedup.example/html/contact_service/?rid="));

        // common questions: a mini-program, opened through WeChat when it is installed
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        AssistantHelp.INSTANCE.jumpByKey(activity, "changjianwenti", null);
        Intent weChatAnswer = confirmAndFollow(activity, R.id.confirm);
        assertEquals("com.mibelor.na.wxapi.WXEntryActivity", weChatAnswer.getComponent().getClassName());

        // a game not listed yet (button status 3): its button shows the guide, whose 同意 opens the
        // guide entry's mini-program
        GameInfo unlisted = new GameInfo("com.example.towerguard");
        unlisted.setButtonStatus(3);
        GameInfoProgressView button = new GameInfoProgressView(activity);
        button.setGameInfo(unlisted);
        button.bindClick(activity, activity.getSupportFragmentManager());
        button.performClick();
        Intent guideAnswer = confirmAndFollow(activity, R.id.positive2);
        assertEquals("com.mibelor.na.wxapi.WXEntryActivity", guideAnswer.getComponent().getClassName());
    }

    /** The screen turns while the guide shows: the recreated guide, which has lost its buttons' actions, closes. */
    @Test
    public void aTurnedScreenClosesTheGuide() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        AssistantGuideDialog.showAssistantGuideDialog(true, screen.get(), "com.example.towerguard");
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    /** Confirms the jump dialog with its button and waits for the screen the jump starts. */
    private static Intent confirmAndFollow(FragmentActivity activity, int button) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        View confirm = ShadowDialog.getLatestDialog().findViewById(button);
        confirm.performClick();
        return waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        });
    }

    private static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        T value = null;
        for (int i = 0; i < 200 && (value = what.get()) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(value != null);
        return value;
    }
}
