package com.galtenor.user.account;

import com.galtenor.user.account.controls.PasswordInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.dialog.UserManager;
import account.password.SetPasswordFragment;
import standin.AccountEndpoints;
import verify.SmsVerifyFragment;

import static com.galtenor.user.account.AccountTestSupport.enterAccount;
import static com.galtenor.user.account.AccountTestSupport.typeSmsCode;
import static com.galtenor.user.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registersANewPhoneThenSetsItsPassword() throws Exception {
        AccountTestSupport.server();
        ActivityLogin activity = AccountTestSupport.openLogin();
        enterAccount(activity, "13700000003");
        waitUntil(() -> activity.currentFragment instanceof SmsVerifyFragment && activity.findViewById(R.id.register_code_checker) != null);
        typeSmsCode(activity.findViewById(R.id.register_code_checker), "13700000003");
        activity.findViewById(R.id.btn_register).performClick();

        // registered, then logged in with the same code; a new account is offered a password
        waitUntil(() -> activity.currentFragment instanceof SetPasswordFragment && activity.findViewById(R.id.pi_pwd) != null);
        assertTrue(AccountEndpoints.accounts.containsKey("13700000003"));
        ((PasswordInput) activity.findViewById(R.id.pi_pwd)).setPassword("new123456");
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("new123456", AccountEndpoints.accounts.get("13700000003").get("pwd").getAsString());
        assertTrue(UserManager.isLoggedIn(activity));
    }
}
