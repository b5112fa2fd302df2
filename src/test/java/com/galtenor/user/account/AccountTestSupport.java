package com.galtenor.user.account;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.me.MeAdapter;
import app.me.MeFragment;
import standin.StandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server stand-in, the me tab that the account screens open from, and the steps of the login flow. */
public final class AccountTestSupport {

    public static StandIn server() {
        // each test is a new process with a new Application: the per-process VIP state starts anew
        try {
            java.lang.reflect.Field vip = com.galtenor.kxqp.ui.vip.VipManager.class.getDeclaredField("INSTANCE");
            vip.setAccessible(true);
            vip.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return StandIn.start();
    }

    /** The me tab (app.me.MeFragment, as the main screen's tab), once its rows are there. */
    public static MeFragment meTab() throws InterruptedException {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment me = new MeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        waitUntil(() -> me.adapter.indexOfId("userInfo") >= 0);
        return me;
    }

    /** Taps the me tab's row with the id (a line card on its button) and returns the screen it starts. */
    public static Intent tapRow(MeFragment me, String id) throws InterruptedException {
        waitUntil(() -> me.adapter.indexOfId(id) >= 0);
        int index = me.adapter.indexOfId(id);
        me.recyclerView.scrollToPosition(index);
        waitUntil(() -> me.recyclerView.findViewHolderForAdapterPosition(index) != null);
        MeAdapter.ViewHolder row = (MeAdapter.ViewHolder) me.recyclerView.findViewHolderForAdapterPosition(index);
        (me.adapter.items.get(index).getIntValue("type") == 2 ? row.button : row.itemView).performClick();
        return nextScreen();
    }

    /** The next screen that the app starts. */
    public static Intent nextScreen() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitUntil(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /** The login flow as the me tab opens it for a user who is not logged in. */
    public static ActivityLogin openLogin() throws InterruptedException {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class, tapRow(meTab(), "userInfo")).setup().get();
        waitUntil(() -> activity.currentFragment != null && activity.currentFragment.isAttached());
        return activity;
    }

    /** The account logged in on this device: the server's login reply kept as the login flow keeps it. */
    public static void logIn(String phone) {
        com.google.gson.JsonObject a = standin.AccountEndpoints.accounts.get(phone);
        com.google.gson.JsonObject reply = new com.google.gson.JsonObject();
        reply.add("", a.get("rid"));
        reply.add("nickname", a.get("nickname"));
        reply.addProperty("phoneNum", phone);
        reply.addProperty("deviceToken", "t1");
        account.dialog.UserManager.getInstance().saveUserInfoJson(RuntimeEnvironment.getApplication(), reply.toString());
    }

    /** The profile as the me tab opens it for the logged-in account, once the server's copy is shown. */
    public static com.galtenor.kxqp.ui.UserInfoEditActivity openProfile(String phone) throws InterruptedException {
        logIn(phone);
        com.galtenor.kxqp.ui.UserInfoEditActivity profile = Robolectric.buildActivity(
                com.galtenor.kxqp.ui.UserInfoEditActivity.class, tapRow(meTab(), "userInfo")).setup().get();
        waitUntil(() -> phone.equals(profile.phone));
        return profile;
    }

    /** Asks for an SMS code with the checker's button and types the code the phone got. */
    public static void typeSmsCode(com.galtenor.user.account.controls.VerifyCodeChecker checker, String phone)
            throws InterruptedException {
        standin.AccountEndpoints.codes.remove(phone);
        checker.getCodeButton.performClick();
        waitUntil(() -> standin.AccountEndpoints.codes.containsKey(phone)
                && checker.getVerifyCodeStatus() != 1);
        checker.setVerifyCode(standin.AccountEndpoints.codes.get(phone));
    }

    /** Types the account and goes on from the account input (agreeing first). */
    public static void enterAccount(android.app.Activity activity, String phone) {
        ((android.widget.CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        ((android.widget.EditText) activity.findViewById(R.id.et_account)).setText(phone);
        activity.findViewById(R.id.btn_next).performClick();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
