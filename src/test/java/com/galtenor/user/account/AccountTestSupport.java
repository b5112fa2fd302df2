package com.galtenor.user.account;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import account.dialog.ApiConfig;
import app.plugin.resources.ClassRegistry;
import app.plugin.resources.ComponentLookup;
import okhttp3.OkHttpClient;
import standin.StandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server stand-in, the app's domain setting and its HTTP client, for the account tests. */
public final class AccountTestSupport {

    /** The HTTP client that the app's network layer hands to HttpUtil. */
    public static class Client implements ComponentLookup {
        @Override
        public <T> T findInstance(String implName, Class<T> implClass) {
            return null;
        }

        @Override
        public Object getDefault() {
            return new OkHttpClient();
        }
    }

    public static StandIn server() {
        ClassRegistry.register(ComponentLookup.class, Client.class);
        ApiConfig.domainSuffix = "backup-domain.example";
        ApiConfig.webDomainSuffix = "backup-domain.example";
        ApiConfig.initUrls();
        return StandIn.start();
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
