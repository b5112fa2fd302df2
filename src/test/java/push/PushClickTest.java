package push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.android.push.PushClickDispatcher;
import com.android.socket.NotificationInfo;
import com.android.spush.PushItem;
import com.android.spush.SPushDBHelper;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.push.ui.PushTeleportActivity;
import com.galtenor.kxqp.ui.CommonWebActivity;
import com.galtenor.kxqp.ui.GameDetailsActivity;
import com.galtenor.kxqp.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.init2.ManufacturerPushTask;
import app.push2.ZMPush;
import app.util.PushNotificationHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushClickTest {

    /** A new application for each test: the push database's helper, a process-wide singleton, is made anew too. */
    @Before
    public void newPushDatabase() throws Exception {
        java.lang.reflect.Field helper = SPushDBHelper.class.getDeclaredField("mSPushDBHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    private static Notification tapped(Application app, int id) throws Exception {
        Notification n = null;
        for (int i = 0; i < 100 && n == null; i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        }
        n.contentIntent.send();
        return n;
    }

    /** A pulled message's notification, tapped, goes through PushTeleportActivity to the host service, which marks it read and opens the screen its link names. */
    @Test
    public void pulledMessageOpensTheScreenItsLinkNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushItem item = new PushItem();
        item.id = 7;
        item.category = "notify";
        item.subType = 1;
        item.title = "New game";
        item.content = "Try it today";
        item.actionUrl = "activity://ourplay/game/detail?pkg=com.example.game";
        SPushDBHelper db = SPushDBHelper.getInstance(app);
        db.writeItemToDb(item);
        new NotificationHandlerFactory().createHandler(app).notification();
        assertEquals("New game", tapped(app, 7).extras.getString(Notification.EXTRA_TITLE));

        Intent teleport = shadowOf(app).getNextStartedActivity();
        assertEquals(PushTeleportActivity.class.getName(), teleport.getComponent().getClassName());
        Robolectric.buildActivity(PushTeleportActivity.class, teleport).create();
        Intent click = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SmtServService.class).create().withIntent(click).startCommand(0, 1);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GameDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.example.game", opened.getStringExtra("pkg"));
        assertEquals(1, db.queryNotDeletedItems().get(0).read);
    }

    /** A pulled message whose link asks for the outside viewer: the host service opens the link there, without its routing parameter. */
    @Test
    public void pulledMessageOpensItsLinkInTheOutsideViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushItem item = new PushItem();
        item.id = 8;
        item.category = "notify";
        item.subType = 1;
        item.title = "Notice";
        item.content = "Read it in the browser";
        item.actionUrl = "https://www.example/notice/8?link_browser_type=out";
        SPushDBHelper.getInstance(app).writeItemToDb(item);
        new NotificationHandlerFactory().createHandler(app).notification();
        tapped(app, 8);

        Robolectric.buildActivity(PushTeleportActivity.class, shadowOf(app).getNextStartedActivity()).create();
        Intent click = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SmtServService.class).create().withIntent(click).startCommand(0, 1);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example/notice/8", opened.getDataString());
    }

    /** A socket message's notification, tapped, opens its zmpush:// link, which the dispatcher hands to the in-app web page. */
    @Test
    public void socketMessageOpensItsWebPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZMPush.init(new ManufacturerPushTask.PushRegisterListener(app));
        PushNotificationHelper.showNotification(app, new NotificationInfo(31, "Line back", "Your node is online",
                null, null, "https://www.example/notice/31", "inner"));
        tapped(app, 31);

        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(PushClickDispatcher.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        PushClickDispatcher dispatcher = Robolectric.buildActivity(PushClickDispatcher.class, link).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the main screen, then the web page on top of it (the latest start comes first)
        Intent web = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example/notice/31", web.getStringExtra("url"));
        assertEquals(MainActivity.class.getName(), shadowOf(dispatcher).getNextStartedActivity().getComponent().getClassName());
    }
}
