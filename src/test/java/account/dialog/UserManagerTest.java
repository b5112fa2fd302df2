package account.dialog;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** U10: logging out (AccountUtil.logoutAccount, not in the build yet) clears the session store. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void logoutForgetsTheSessionThatTheLoginSaved() {
        Context context = RuntimeEnvironment.getApplication();
        UserManager users = UserManager.getInstance();
        // the login reply as ActivityLogin hands it on (the stand-in's, user id under the key the store reads)
        users.saveUserInfoJson(context, "{\"\":10001,\"nickname\":\"old user\",\"phoneNum\":\"13800000002\",\"deviceToken\":\"t1\"}");
        assertTrue(UserManager.isLoggedIn(context));
        assertEquals("10001", UserManager.getUserId(context));
        assertEquals("13800000002", users.getPhone(context));

        users.clearUserInfo(context);
        assertFalse(UserManager.isLoggedIn(context));
        assertEquals("", users.getPhone(context));
        assertEquals("", users.getNickname(context));
    }
}
