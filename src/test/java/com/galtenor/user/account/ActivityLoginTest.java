package com.galtenor.user.account;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galtenor.user.account.controls.PasswordInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import account.dialog.UserManager;
import account.login.LoginWithPasswordFragment;
import app.login.AccountInputFragment;
import standin.StandIn;

import static com.galtenor.user.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @Test
    public void logsInWithPhoneAndPassword() throws Exception {
        StandIn server = AccountTestSupport.server();
        ActivityLogin activity = AccountTestSupport.openLogin();

        // an empty account shows the code's message, and nothing is sent
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(activity.getString(R.string.account_user_input_phone_number), ShadowToast.getTextOfLatestToast());

        // the server knows the account and its password: the flow goes on to password login
        ((EditText) activity.findViewById(R.id.et_account)).setText("13800000002");
        activity.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> activity.currentFragment instanceof LoginWithPasswordFragment && activity.currentFragment.isAttached()
                && activity.findViewById(R.id.pi_pwd) != null);

        PasswordInput password = activity.findViewById(R.id.pi_pwd);
        password.setPassword("wrong1234");
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> activity.getString(R.string.account_check_account_pwd).equals(ShadowToast.getTextOfLatestToast()));
        Context context = activity.getApplicationContext();
        assertFalse(UserManager.isLoggedIn(context));

        password.setPassword("abc123456");
        // the server fails (an error page, no reply to decrypt): the wait ends with its message
        java.lang.reflect.Field field = StandIn.class.getDeclaredField("routes");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, StandIn.Handler> routes = (Map<String, StandIn.Handler>) field.get(server);
        StandIn.Handler login = routes.put("/apiservice/boost/login", req -> new StandIn.Reply(502, "text/html",
                "<html>502 Bad Gateway</html>".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        try {
            activity.findViewById(R.id.btn_login).performClick();
            waitUntil(() -> activity.getString(R.string.account_server_exception).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            routes.put("/apiservice/boost/login", login);
        }

        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.account_login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(UserManager.isLoggedIn(context));
        assertEquals("13800000002", UserManager.getInstance().getPhone(context));
    }

    @Test
    public void showsTheNextStepWhenTheUserLeftWhileTheAccountWasChecked() throws Exception {
        AccountTestSupport.server();
        ActivityController<ActivityLogin> controller = Robolectric.buildActivity(ActivityLogin.class,
                AccountTestSupport.tapRow(AccountTestSupport.meTab(), "userInfo")).setup();
        ActivityLogin activity = controller.get();
        waitUntil(() -> activity.currentFragment instanceof AccountInputFragment && activity.currentFragment.isAttached());

        // the user goes on, then leaves the app before the server's answer comes
        AccountTestSupport.enterAccount(activity, "13800000002");
        controller.pause().stop().saveInstanceState(new Bundle());
        waitUntil(() -> activity.currentFragment instanceof LoginWithPasswordFragment);

        // back in the app: the password step shows, and back goes to the account input
        controller.restart().resume();
        waitUntil(() -> activity.currentFragment.isAttached() && activity.findViewById(R.id.pi_pwd) != null);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> activity.currentFragment instanceof AccountInputFragment && activity.currentFragment.isAttached());
    }
}
