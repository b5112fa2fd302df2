package com.galtenor.user.account.ui.destroy;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.galtenor.user.account.AccountTestSupport;
import com.galtenor.user.account.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AccountEndpoints;

import static com.galtenor.user.account.AccountTestSupport.typeSmsCode;
import static com.galtenor.user.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityAccountDestroyTest {

    @Test
    public void deletesTheAccountAfterTheSmsCheckAndTheConfirmation() throws Exception {
        AccountTestSupport.server();
        AccountEndpoints.accounts.computeIfAbsent("13500000005", phone -> {
            com.google.gson.JsonObject a = new com.google.gson.JsonObject();
            a.addProperty("phone", phone);
            a.addProperty("rid", 20001);
            return a;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAccountDestroy.class)
                .putExtra("key_rid", 0).putExtra("key_phone_number", "13500000005");
        ActivityAccountDestroy activity = Robolectric.buildActivity(ActivityAccountDestroy.class, intent).setup().get();
        typeSmsCode(activity.binding.codeChecker, "13500000005");

        activity.binding.verifyButton.performClick();
        assertEquals(activity.getString(R.string.account_destroy_need_check), ShadowToast.getTextOfLatestToast());

        ((CheckBox) activity.findViewById(R.id.check_box)).setChecked(true);
        activity.binding.verifyButton.performClick();
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(AccountEndpoints.accounts.containsKey("13500000005"));
    }
}
