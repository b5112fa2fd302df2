package com.galtenor.user.account;

import android.view.View;

import com.galtenor.user.account.controls.VerifyCodeChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.dialog.UserManager;
import account.login.LoginWithCodeFragment;
import account.login.LoginWithPasswordFragment;
import account.login.VipLoginFragment;

import static com.galtenor.user.account.AccountTestSupport.enterAccount;
import static com.galtenor.user.account.AccountTestSupport.typeSmsCode;
import static com.galtenor.user.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginWithCodeTest {

    @Test
    public void logsInWithAnSmsCode() throws Exception {
        AccountTestSupport.server();
        // a password account switches to code login; the checker counts down once the code is sent
        ActivityLogin activity = AccountTestSupport.openLogin();
        enterAccount(activity, "13800000002");
        waitUntil(() -> activity.currentFragment instanceof LoginWithPasswordFragment && activity.findViewById(R.id.tv_code_login) != null);
        activity.findViewById(R.id.tv_code_login).performClick();
        waitUntil(() -> activity.currentFragment instanceof LoginWithCodeFragment && activity.findViewById(R.id.vcc_checker) != null);
        VerifyCodeChecker checker = activity.findViewById(R.id.vcc_checker);
        typeSmsCode(checker, "13800000002");
        assertEquals(View.VISIBLE, checker.countdownText.getVisibility());
        assertTrue(checker.countdownText.getText().toString().startsWith("60"));
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(activity::isFinishing);
        assertTrue(UserManager.isLoggedIn(activity));
    }

    @Test
    public void aVipAccountOnANewDeviceLogsInWithACode() throws Exception {
        AccountTestSupport.server();
        // a VIP account on a device it has not used logs in with a code (login type 22)
        ActivityLogin vip = AccountTestSupport.openLogin();
        enterAccount(vip, "13900000001");
        waitUntil(() -> vip.currentFragment instanceof VipLoginFragment && vip.findViewById(R.id.vip_code_checker) != null);
        typeSmsCode(vip.findViewById(R.id.vip_code_checker), "13900000001");
        vip.findViewById(R.id.btn_login).performClick();
        waitUntil(vip::isFinishing);
        assertEquals("13900000001", UserManager.getInstance().getPhone(vip));
    }
}
