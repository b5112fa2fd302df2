package account.dialog;

import com.galtenor.kxqp.ui.UserInfoEditActivity;
import com.galtenor.user.account.AccountTestSupport;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import android.content.Intent;

import static com.galtenor.user.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging out from the profile (AccountUtil.logoutAccount) clears the session that the login saved. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void logoutForgetsTheSessionThatTheLoginSaved() throws Exception {
        AccountTestSupport.server();
        UserInfoEditActivity profile = AccountTestSupport.openProfile("13800000002");
        UserManager users = UserManager.getInstance();
        assertTrue(UserManager.isLoggedIn(profile));
        assertEquals("13800000002", users.getPhone(profile));

        // cancel keeps the session; confirm logs out and tells the app
        profile.findViewById(R.id.tv_login_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        assertTrue(UserManager.isLoggedIn(profile));
        profile.findViewById(R.id.tv_login_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitUntil(profile::isFinishing);
        assertFalse(UserManager.isLoggedIn(profile));
        assertEquals("", users.getPhone(profile));
        assertEquals("", users.getNickname(profile));
        List<Intent> sent = shadowOf(profile.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "broadcast_action_logout".equals(i.getAction())));
    }
}
