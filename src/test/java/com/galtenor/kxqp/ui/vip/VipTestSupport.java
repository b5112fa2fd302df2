package com.galtenor.kxqp.ui.vip;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.AccountTestSupport;
import com.galtenor.user.account.controls.PasswordInput;
import com.google.gson.JsonObject;
import com.mibelor.na.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AccountEndpoints;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIP tests' user: logged in through the login screen, against the server stand-in. */
public final class VipTestSupport {

    /** Logs in with a password as the login screen does; a phone the server lacks is added to its accounts. */
    public static void logIn(String phone) throws InterruptedException {
        AccountTestSupport.server();
        AccountEndpoints.accounts.computeIfAbsent(phone, p -> {
            JsonObject a = new JsonObject();
            a.addProperty("phone", p);
            a.addProperty("pwd", "vip123456");
            a.addProperty("rid", 30000 + Integer.parseInt(p.substring(8)));
            return a;
        });
        // as on a phone, the device has an ANDROID_ID (the real-name checks send it)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a7e51a2d0c1e9f4");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        waitUntil(() -> login.currentFragment != null && login.currentFragment.isAttached());
        AccountTestSupport.enterAccount(login, phone);
        waitUntil(() -> login.findViewById(R.id.pi_pwd) != null);
        ((PasswordInput) login.findViewById(R.id.pi_pwd)).setPassword(AccountEndpoints.accounts.get(phone).get("pwd").getAsString());
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
    }

    /** A user without a real-name record is asked for it before paying: an adult's name and ID number. */
    public static void passRealNameCheck() throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.real_name_et) != null);
        Dialog realName = ShadowDialog.getLatestDialog();
        ((EditText) realName.findViewById(R.id.real_name_et)).setText("张三");
        ((EditText) realName.findViewById(R.id.id_number_et)).setText("110105199003071239");
        ((CheckBox) realName.findViewById(R.id.check_box)).setChecked(true);
        realName.findViewById(R.id.commit_tv).performClick();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), up to 30 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
