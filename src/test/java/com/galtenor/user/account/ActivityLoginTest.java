package com.galtenor.user.account;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galtenor.user.account.controls.PasswordInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import account.dialog.UserManager;
import account.login.LoginWithPasswordFragment;

import static com.galtenor.user.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @Test
    public void logsInWithPhoneAndPassword() throws Exception {
        AccountTestSupport.server();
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
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.account_login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(UserManager.isLoggedIn(context));
        assertEquals("13800000002", UserManager.getInstance().getPhone(context));
    }
}
