package com.galtenor.kxqp.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.galtenor.kxqp.ui.AboutActivity;
import com.galtenor.kxqp.ui.CommonWebActivity;
import com.galtenor.user.account.AccountTestSupport;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.galtenor.user.account.AccountTestSupport.meTab;
import static com.galtenor.user.account.AccountTestSupport.nextScreen;
import static com.galtenor.user.account.AccountTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U11: settings opens the agreements in the web page, and about shows the app and, on five taps, the user info. */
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
    }
}
