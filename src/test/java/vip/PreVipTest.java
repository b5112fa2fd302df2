package vip;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alipay.sdk.app.PayTask;
import com.galtenor.kxqp.gs.util.AccountUtil;
import com.galtenor.kxqp.ui.activity.VipPurchaseActivity;
import com.galtenor.kxqp.ui.vip.VipManager;
import com.galtenor.kxqp.ui.vip.VipTestSupport;
import com.galtenor.user.account.ActivityLogin;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.VipEndpoints;

import static com.galtenor.kxqp.ui.vip.VipTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** VIP bought logged out is the device's pre-VIP, to be activated by logging in, which makes it the account's. */
@RunWith(RobolectricTestRunner.class)
public class PreVipTest {

    @Test
    public void vipBoughtLoggedOutIsPreVipUntilALoginActivatesIt() throws Exception {
        VipTestSupport.server();
        VipPurchaseActivity page = Robolectric.buildActivity(VipPurchaseActivity.class).setup().get();
        ViewGroup grid = page.findViewById(R.id.vip_grid_layout);
        waitUntil(() -> grid.getChildCount() == 3);
        page.findViewById(R.id.rb_alipay).performClick();
        page.findViewById(R.id.cb_protocol).performClick();
        // paid, as only a test may set it: the cashier answers paid and its notice reaches the server
        Field answer = PayTask.class.getDeclaredField("answer");
        answer.setAccessible(true);
        answer.set(null, "9000");
        try {
            page.findViewById(R.id.open_vip_button).performClick();
            VipTestSupport.passRealNameCheck();
            waitUntil(() -> page.getString(R.string.goods_pay_success).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            answer.set(null, "6001");
        }
        VipEndpoints.markPaid(VipEndpoints.orders.keySet().stream().reduce((a, b) -> b).get());

        // the page tells the days wait for a login; the accelerate tab's check finds them the device's
        waitUntil(() -> page.getSupportFragmentManager().findFragmentByTag("") != null);
        DialogFragment bought = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("");
        assertEquals(page.getString(R.string.tv_pre_vip_bought, "30"),
                ((TextView) bought.getDialog().findViewById(R.id.title)).getText().toString());
        VipManager vip = VipManager.Companion.getInstance(page);
        VipUtilsKt.checkPreVip(page);
        waitUntil(vip::isPreVip);
        bought.getDialog().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityLogin.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // logging in activates them: the login check answers the account's 30 days
        VipTestSupport.logIn("13300000015");
        AccountUtil.checkLoginState(page, page.getSupportFragmentManager(), "me");
        waitUntil(vip::isVip);
        assertEquals(30, vip.getHighSpeedRemainDays());
    }
}
