package app.me;

import android.content.Context;

import com.galtenor.kxqp.ui.UserInfoEditActivity;
import com.galtenor.kxqp.ui.activity.SettingsActivity;
import com.galtenor.kxqp.ui.activity.VipPurchaseActivity;
import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.AccountTestSupport;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.dialog.UserManager;

import static com.galtenor.user.account.AccountTestSupport.meTab;
import static com.galtenor.user.account.AccountTestSupport.tapRow;
import static com.galtenor.user.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** The me tab shows the login state and opens the account screens. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @Test
    public void showsTheLoginStateAndOpensTheScreensBelow() throws Exception {
        AccountTestSupport.server();
        MeFragment me = meTab();
        Context context = me.requireContext();
        assertEquals(context.getString(R.string.loginorregister), me.adapter.items.get(0).getString("title"));
        assertEquals(ActivityLogin.class.getName(), tapRow(me, "userInfo").getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), tapRow(me, "settings").getComponent().getClassName());

        // the VIP account logged in (its login reply in the session store): its nickname opens the
        // profile; the server's login-state check finds it VIP, and its line card opens the VIP page
        UserManager.getInstance().saveUserInfoJson(context,
                "{\"\":10002,\"nickname\":\"会员用户\",\"phoneNum\":\"13900000001\",\"deviceToken\":\"t1\"}");
        MeFragment loggedIn = meTab();
        assertEquals("会员用户", loggedIn.adapter.items.get(0).getString("title"));
        assertEquals(UserInfoEditActivity.class.getName(), tapRow(loggedIn, "userInfo").getComponent().getClassName());
        waitUntil(() -> loggedIn.adapter.indexOfId("accelerateRouting") >= 0);
        assertEquals(VipPurchaseActivity.class.getName(), tapRow(loggedIn, "accelerateRouting").getComponent().getClassName());
    }
}
