package com.galtenor.kxqp.ui.vip;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.ui.activity.VipPurchaseActivity;

import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.me.MeFragment;
import vip.VipUtilsKt;

import static com.galtenor.kxqp.ui.vip.VipTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's VIP for the user, as the me tab's login check reads it, and the prompts on it. */
@RunWith(RobolectricTestRunner.class)
public class VipManagerTest {

    @Test
    public void meTabReadsTheServersVipAndThePromptsFollowItsEnd() throws Exception {
        // a member whose high-speed line ends tomorrow
        VipTestSupport.server();
        VipTestSupport.logIn("13300000011");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFragment(), "me").commitNow();
        VipManager vip = VipManager.Companion.getInstance(host);
        waitUntil(() -> vip.getHighSpeedRemainDays() == 1);
        assertTrue(vip.isVip());
        assertFalse(vip.isExclusive());

        // the main screen prompts the renewal once in two days; renewing opens the VIP page
        VipUtilsKt.showExpiringDialog(host);
        waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag("") != null);
        DialogFragment prompt = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("");
        assertEquals("你的会员即将到期，续费后继续享受高速线路",
                ((TextView) prompt.getDialog().findViewById(R.id.msg)).getText().toString());
        prompt.getDialog().findViewById(R.id.confirm).performClick();
        waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag("") == null);
        assertEquals(VipPurchaseActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        VipUtilsKt.showExpiringDialog(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag(""));

        // a user whose line ended three days ago: no VIP, and the expired prompt is due
        VipTestSupport.logIn("13800000002");
        host.getSupportFragmentManager().findFragmentByTag("me").onResume();
        waitUntil(() -> VipUtilsKt.shouldShowExpiredDialog(host));
        assertFalse(vip.isVip());
    }
}
