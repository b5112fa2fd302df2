package app.qualavik;

import android.app.Dialog;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.spush.PushItem;
import com.android.spush.SPushDBHelper;
import com.tool.show_custom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import ui.fragment.PushMessageFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InformationTabsTest {

    private static PushItem item(long id, int subType, String title) {
        PushItem item = new PushItem();
        item.id = id;
        item.category = "notify";
        item.subType = subType;
        item.title = title;
        item.content = "content " + id;
        item.actionUrl = "";
        return item;
    }

    /** P2: the message centre lists the stored messages by page, a tap marks read, a long press deletes. */
    @Test
    public void listsMarksReadAndDeletes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SPushDBHelper db = SPushDBHelper.getInstance(activity);
        db.writeItemToDb(item(1, 1, "Service notice"));
        db.writeItemToDb(item(2, 6, "Weekend event"));
        db.writeItemToDb(item(3, 1, "Old notice"));
        InformationTabs tabs = new InformationTabs(activity, Arrays.asList("notify", "page_dynamic", "page_activity"));
        View root = LayoutInflater.from(activity).inflate(R.layout.message_jar_activity_information_center, null);
        activity.setContentView(root);
        tabs.bindViews(root);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.dispatchPushItems(db.queryNotDeletedItems());
        shadowOf(Looper.getMainLooper()).idle();

        PushMessageFragment notices = tabs.pages.get(0);
        assertEquals(2, notices.adapter.getItemCount());
        assertEquals(0, tabs.pages.get(1).adapter.getItemCount());
        assertEquals(1, tabs.pages.get(2).adapter.getItemCount());
        RecyclerView list = notices.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View first = list.getChildAt(0);
        assertEquals("Old notice", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());

        first.performClick();
        for (PushItem p : db.queryNotDeletedItems()) {
            assertEquals(p.id == 3 ? 1 : 0, p.read);
        }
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
}
