package app.qualavik;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.spush.PushItem;
import com.android.spush.SPushDBHelper;
import com.galtenor.kxqp.push.ui.InfoDetailActivity;
import com.galtenor.kxqp.ui.InformationCenterActivity;
import com.mibelor.na.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.richtext.InfoClickSpan;
import ui.fragment.PushMessageFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InformationTabsTest {

    /** A new application for each test: the push database's helper, a process-wide singleton, is made anew too. */
    @Before
    public void newPushDatabase() throws Exception {
        java.lang.reflect.Field helper = SPushDBHelper.class.getDeclaredField("mSPushDBHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    private static PushItem item(long id, int subType, String title) {
        PushItem item = new PushItem();
        item.id = id;
        item.category = "notify";
        item.subType = subType;
        item.title = title;
        item.content = "content" + id;
        item.actionUrl = "activity://ourplay/open/launch";
        item.createTime = 1735700000;
        return item;
    }

    /** The message centre lists the stored notices, a tap marks one read and opens its page, a long press deletes. */
    @Test
    public void listsMarksReadAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SPushDBHelper db = SPushDBHelper.getInstance(app);
        db.writeItemToDb(item(1, 1, "Service notice"));
        db.writeItemToDb(item(2, 6, "Weekend event"));
        db.writeItemToDb(item(3, 1, "Old notice"));
        InformationCenterActivity centre = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        PushMessageFragment notices = centre.pushHelper.presenter.pages.get(0);
        for (int i = 0; i < 100 && notices.adapter.getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, centre.pushHelper.presenter.pages.size());
        assertEquals(2, notices.adapter.getItemCount());
        RecyclerView list = notices.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View first = list.getChildAt(0);
        assertEquals("Old notice", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());

        first.performClick();
        for (PushItem p : db.queryNotDeletedItems()) {
            assertEquals(p.id == 3 ? 1 : 0, p.read);
        }
        Intent detail = shadowOf(centre).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        InfoDetailActivity page = Robolectric.buildActivity(InfoDetailActivity.class, detail).setup().get();
        assertEquals("Old notice", ((TextView) page.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals("content3", ((TextView) page.findViewById(R.id.tv_message_content)).getText().toString());

        first.performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        rows.getChildAt(0).performClick();

        List<PushItem> left = db.queryNotDeletedItems();
        assertEquals(2, left.size());
        assertEquals(2, left.get(0).id);
        assertEquals(1, notices.adapter.getItemCount());
        assertEquals("Service notice", notices.adapter.getItem(0).title);
    }

    /** A notice whose title and text hold &, =, + and #: its page shows them whole. */
    @Test
    public void aNoticesPageKeepsItsSigns() throws Exception {
        PushItem item = item(4, 1, "Q&A=1");
        item.content = "1+1=2 & more #tips";
        SPushDBHelper.getInstance(RuntimeEnvironment.getApplication()).writeItemToDb(item);
        InformationCenterActivity centre = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        PushMessageFragment notices = centre.pushHelper.presenter.pages.get(0);
        for (int i = 0; i < 100 && notices.adapter.getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = notices.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(centre).getNextStartedActivity();
        assertEquals("Q&A=1", detail.getStringExtra("title"));
        assertEquals("1+1=2 & more #tips", detail.getStringExtra("content"));
    }

    /** A notice with two links: each link keeps its own target. */
    @Test
    public void eachLinkOfANoticeKeepsItsOwnTarget() {
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class)
                .putExtra("title", "VIP")
                .putExtra("content", "点击<info type=\"1\" miniprogramid=\"gh_1\" deeplink=\"pages/vip\">开通会员</info>或"
                        + "<info type=\"2\">查看说明</info>");
        InfoDetailActivity page = Robolectric.buildActivity(InfoDetailActivity.class, notice).setup().get();
        Spanned text = (Spanned) ((TextView) page.findViewById(R.id.tv_message_content)).getText();
        InfoClickSpan[] links = text.getSpans(0, text.length(), InfoClickSpan.class);
        assertEquals(2, links.length);
        assertEquals("pages/vip", links[0].getDeeplink());
        assertEquals("", links[1].getDeeplink());
    }
}
