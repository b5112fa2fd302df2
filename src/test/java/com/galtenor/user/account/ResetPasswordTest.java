package com.galtenor.user.account;

import com.galtenor.user.account.controls.PasswordInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.dialog.UserManager;
import account.login.LoginWithPasswordFragment;
import account.password.ResetPasswordFragment;
import account.password.VerifyCodeFragment;
import standin.AccountEndpoints;

import static com.galtenor.user.account.AccountTestSupport.enterAccount;
import static com.galtenor.user.account.AccountTestSupport.typeSmsCode;
import static com.galtenor.user.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Test
    public void resetsAForgottenPasswordWithAnSmsCodeAndLogsIn() throws Exception {
        AccountTestSupport.server();
        AccountEndpoints.accounts.get("13600000004").addProperty("pwd", "old123456");
        ActivityLogin activity = AccountTestSupport.openLogin();
        enterAccount(activity, "13600000004");
        waitUntil(() -> activity.currentFragment instanceof LoginWithPasswordFragment && activity.findViewById(R.id.tv_sub_page) != null);
        activity.findViewById(R.id.tv_sub_page).performClick();
        waitUntil(() -> activity.currentFragment instanceof VerifyCodeFragment && activity.findViewById(R.id.vcc_checker) != null);
        typeSmsCode(activity.findViewById(R.id.vcc_checker), "13600000004");
        activity.findViewById(R.id.btn_next).performClick();

        waitUntil(() -> activity.currentFragment instanceof ResetPasswordFragment && activity.findViewById(R.id.pi_pwd_two) != null);
        ((PasswordInput) activity.findViewById(R.id.pi_pwd_one)).setPassword("fresh12345");
        ((PasswordInput) activity.findViewById(R.id.pi_pwd_two)).setPassword("fresh1234");
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(activity.getString(R.string.account_two_unlike), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((PasswordInput) activity.findViewById(R.id.pi_pwd_two)).setPassword("fresh12345");
        activity.findViewById(R.id.btn_confirm).performClick();
        // the new password is set, and password login logs in with it by itself
        waitUntil(activity::isFinishing);
        assertEquals("fresh12345", AccountEndpoints.accounts.get("13600000004").get("pwd").getAsString());
        assertTrue(UserManager.isLoggedIn(activity));
    }
}
