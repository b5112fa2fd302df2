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

    /** The server stand-in, in a new process; as on a phone, the device has an ANDROID_ID (the real-name checks send it). */
    public static void server() {
        AccountTestSupport.server();
        // a new process: no coupons fetched yet (the coupon manager's lists hold no value, no
        // version and no post that the last test's main looper dropped), and no click yet that a
        // tap could be too soon after
        try {
            // the app's HTTP client, made once, sends this process's user in its header
            java.lang.reflect.Field appContext = com.galtenor.kxqp.network.interceptor.ParamInterceptor.class.getDeclaredField("context");
            appContext.setAccessible(true);
            for (okhttp3.Interceptor i : com.galtenor.kxqp.network.Api.INSTANCE.getOkHttpClient().interceptors()) {
                if (i instanceof com.galtenor.kxqp.network.interceptor.ParamInterceptor) {
                    appContext.set(i, RuntimeEnvironment.getApplication());
                }
            }
            java.lang.reflect.Field lastClick = app.accelerate.ui.ClickGuard.class.getDeclaredField("lastViewId");
            lastClick.setAccessible(true);
            lastClick.setInt(null, android.view.View.NO_ID);
            java.lang.reflect.Field data = androidx.lifecycle.LiveData.class.getDeclaredField("mData");
            java.lang.reflect.Field version = androidx.lifecycle.LiveData.class.getDeclaredField("mVersion");
            java.lang.reflect.Field pending = androidx.lifecycle.LiveData.class.getDeclaredField("mPendingData");
            java.lang.reflect.Field notSet = androidx.lifecycle.LiveData.class.getDeclaredField("NOT_SET");
            for (java.lang.reflect.Field f : new java.lang.reflect.Field[]{data, pending, version, notSet}) {
                f.setAccessible(true);
            }
            for (java.lang.reflect.Field f : app.util.CouponManager.class.getDeclaredFields()) {
                if (f.getType() == androidx.lifecycle.MutableLiveData.class) {
                    f.setAccessible(true);
                    data.set(f.get(null), notSet.get(null));
                    pending.set(f.get(null), notSet.get(null));
                    version.setInt(f.get(null), -1);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a7e51a2d0c1e9f4");
    }

    /** Logs in with a password as the login screen does (in the process that server() began); a phone the server lacks is added to its accounts. */
    public static void logIn(String phone) throws InterruptedException {
        AccountEndpoints.accounts.computeIfAbsent(phone, p -> {
            JsonObject a = new JsonObject();
            a.addProperty("phone", p);
            a.addProperty("pwd", "vip123456");
            a.addProperty("rid", 30000 + Integer.parseInt(p.substring(8)));
            return a;
        });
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
        realNameCheck("110105199003071239");
    }

    /** The real-name dialog filled in with a name and the ID number given. */
    public static void realNameCheck(String idNumber) throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.real_name_et) != null);
        Dialog realName = ShadowDialog.getLatestDialog();
        ((EditText) realName.findViewById(R.id.real_name_et)).setText("张三");
        ((EditText) realName.findViewById(R.id.id_number_et)).setText(idNumber);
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
