package com.galtenor.user.account.ui.destroy;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.galtenor.kxqp.ui.UserInfoEditActivity;
import com.galtenor.user.account.AccountTestSupport;
import com.galtenor.user.account.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import account.dialog.UserManager;
import standin.AccountEndpoints;

import static com.galtenor.user.account.AccountTestSupport.nextScreen;
import static com.galtenor.user.account.AccountTestSupport.typeSmsCode;
import static com.galtenor.user.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the profile, the account is deleted after the SMS check and the confirmation, and the user is logged out. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAccountDestroyTest {

    @Test
    public void deletesTheAccountAfterTheSmsCheckAndTheConfirmation() throws Exception {
        AccountTestSupport.server();
        JsonObject account = new JsonObject();
        account.addProperty("phone", "13500000005");
        account.addProperty("rid", 20001);
        account.addProperty("nickname", "注销用户");
        AccountEndpoints.accounts.put("13500000005", account);
        UserInfoEditActivity profile = AccountTestSupport.openProfile("13500000005");
        profile.findViewById(com.mibelor.na.R.id.tv_destroy).performClick();
        Intent toDestroy = nextScreen();
        ActivityAccountDestroy activity = Robolectric.buildActivity(ActivityAccountDestroy.class, toDestroy).setup().get();
        typeSmsCode(activity.binding.codeChecker, "13500000005");

        activity.binding.verifyButton.performClick();
        assertEquals(activity.getString(R.string.account_destroy_need_check), ShadowToast.getTextOfLatestToast());

        ((CheckBox) activity.findViewById(R.id.check_box)).setChecked(true);
        activity.binding.verifyButton.performClick();
        waitUntil(activity::isFinishing);
        assertFalse(AccountEndpoints.accounts.containsKey("13500000005"));

        // the profile hears of it, logs the user out and closes
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(profile).receiveResult(toDestroy, Activity.RESULT_OK, null);
        assertFalse(UserManager.isLoggedIn(profile));
        assertTrue(profile.isFinishing());
    }
}
