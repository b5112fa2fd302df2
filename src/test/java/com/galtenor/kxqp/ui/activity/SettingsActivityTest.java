package com.galtenor.kxqp.ui.activity;

import android.content.ClipboardManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.kxqp.ui.AboutActivity;
import com.galtenor.kxqp.ui.CommonWebActivity;
import com.galtenor.user.account.AccountTestSupport;
import com.mibelor.na.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.testproxy.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.galtenor.user.account.AccountTestSupport.meTab;
import static com.galtenor.user.account.AccountTestSupport.nextScreen;
import static com.galtenor.user.account.AccountTestSupport.tapRow;
import static com.galtenor.user.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings opens the agreements in the web page, the update screen of a newer version, and about shows the app and, on five taps, the user info. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void opensTheAgreementsAndTheAboutPage() throws Exception {
        AccountTestSupport.server();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, tapRow(meTab(), "settings")).setup().get();
        settings.findViewById(R.id.layout_privacy).performClick();
        CommonWebActivity privacy = Robolectric.buildActivity(CommonWebActivity.class, nextScreen()).setup().get();
        assertEquals(settings.getString(R.string.privacy_policy), privacy.titleView.getText().toString());
        assertEquals(CommonWebActivity.URL_PRIVACY_COMPLETE, shadowOf(privacy.webView).getLastLoadedUrl());

        settings.findViewById(R.id.layout_contact_us).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextScreen()).setup().get();
        assertEquals("1.2.4", about.versionView.getText().toString());
        about.findViewById(R.id.layout_service_agreement).performClick();
        CommonWebActivity agreement = Robolectric.buildActivity(CommonWebActivity.class, nextScreen()).setup().get();
        assertEquals(CommonWebActivity.URL_AGREEMENT, shadowOf(agreement.webView).getLastLoadedUrl());

        // five quick taps on the portrait show the device's user info, which copies to the clipboard
        for (int i = 0; i < 5; i++) {
            about.portraitView.performClick();
        }
        TextView info = ShadowDialog.getLatestDialog().findViewById(com.qq.e.R.id.content);
        assertTrue(info.getText().toString().contains("channel: "));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(info.getText().toString(), clipboard.getText().toString());

        // in a debug build three taps on the version open the test dialogs; a game node set there is kept
        log.Logger.isDebug = true;
        try {
            for (int i = 0; i < 3; i++) {
                about.versionView.performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_set_game_ip).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog node = ShadowDialog.getLatestDialog();
            ((EditText) node.findViewById(R.id.et_ip)).setText("10.0.0.8");
            ((EditText) node.findViewById(R.id.et_port)).setText("8388");
            ((EditText) node.findViewById(R.id.et_key)).setText("aes-256-gcm");
            node.findViewById(R.id.tv_set_ip).performClick();
            assertEquals("10.0.0.8", TestUtil.INSTANCE.getSavedProxyBean(about, "sp_test_key_game_ip").getIp());
        } finally {
            log.Logger.isDebug = false;
        }
    }

    @Test
    public void checkUpdateOpensTheUpdateScreenOfTheNewerVersion() throws Exception {
        AccountTestSupport.server();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, tapRow(meTab(), "settings")).setup().get();
        settings.findViewById(R.id.layout_check_update).performClick();
        assertEquals(UpdateActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void downloadsTheServersCopyOfThePersonalInfo() throws Exception {
        AccountTestSupport.server();
        AccountTestSupport.logIn("13800000002");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, tapRow(meTab(), "settings")).setup().get();
        settings.findViewById(R.id.layout_down_personal_info).performClick();
        UserInfoManagerActivity info = Robolectric.buildActivity(UserInfoManagerActivity.class, nextScreen()).setup().get();
        TextView registered = info.findViewById(R.id.tv_user_register_time_value);
        waitUntil(() -> registered.getText().length() > 0);
        info.findViewById(R.id.tv_apply_download).performClick();
        File saved = new File(((TextView) info.findViewById(R.id.tv_download_info)).getText().toString());
        assertEquals("用户名称：老用户\n手机号：13800000002\n注册时间：2023-05-12 09:30:00",
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
