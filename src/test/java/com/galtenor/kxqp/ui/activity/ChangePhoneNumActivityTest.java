package com.galtenor.kxqp.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.galtenor.kxqp.ui.UserInfoEditActivity;
import com.galtenor.user.account.AccountTestSupport;
import com.google.gson.JsonObject;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import account.dialog.UserManager;
import standin.AccountEndpoints;

import static com.galtenor.user.account.AccountTestSupport.nextScreen;
import static com.galtenor.user.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The old phone's SMS code, then the new phone's, moves the account to the new phone. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneNumActivityTest {

    @Test
    public void movesTheAccountToANewPhoneAfterBothCodes() throws Exception {
        AccountTestSupport.server();
        JsonObject account = new JsonObject();
        account.addProperty("phone", "13500000006");
        account.addProperty("rid", 20002);
        account.addProperty("nickname", "换号用户");
        AccountEndpoints.accounts.put("13500000006", account);
        UserInfoEditActivity profile = AccountTestSupport.openProfile("13500000006");
        profile.findViewById(R.id.layout_user_phone_num).performClick();
        Intent toChange = nextScreen();
        ChangePhoneNumActivity change = Robolectric.buildActivity(ChangePhoneNumActivity.class, toChange).setup().get();

        // the old phone's code: a wrong one is refused, the one sent goes on
        change.getCodeButton.performClick();
        waitUntil(() -> AccountEndpoints.codes.containsKey("13500000006") && change.timeDownText.isShown());
        String code = AccountEndpoints.codes.get("13500000006");
        change.identifyCodeInput.setText(code.substring(0, 5) + (code.endsWith("0") ? "1" : "0"));
        change.boundNewButton.performClick();
        assertEquals(change.getString(R.string.user_get_code_error), ShadowToast.getTextOfLatestToast());
        change.identifyCodeInput.setText(code);
        change.boundNewButton.performClick();
        Intent toBind = nextScreen();
        BoundPhoneNumActivity bind = Robolectric.buildActivity(BoundPhoneNumActivity.class, toBind).setup().get();

        // the new phone's code, then the server moves the account
        bind.phoneNumInput.setText("13511112222");
        bind.getCodeButton.performClick();
        waitUntil(() -> AccountEndpoints.codes.containsKey("13511112222"));
        bind.identifyCodeInput.setText(AccountEndpoints.codes.get("13511112222"));
        bind.boundPhoneButton.performClick();
        waitUntil(bind::isFinishing);
        assertEquals(account, AccountEndpoints.accounts.get("13511112222"));
        assertFalse(AccountEndpoints.accounts.containsKey("13500000006"));
        assertEquals("13511112222", UserManager.getInstance().getPhone(profile));

        // the new number goes back through the phone change to the profile
        shadowOf(change).receiveResult(toBind, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        shadowOf(profile).receiveResult(toChange, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        assertEquals("135****2222", profile.phoneView.getText().toString());
    }
}
