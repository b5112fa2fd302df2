/*
 * Shows an about screen with the app name, the version and a fixed filing number, plus links to
 * the user agreement and the privacy policy. Opening either link first records in preferences that
 * the privacy text was shown. It then starts the shared web activity with a src extra: 0 for
 * privacy, 1 for the agreement. initView also wires hidden gestures. Five quick taps on the
 * portrait show user info, and a long press on the app name calls the ad debug toast setting. When
 * the logger's debug flag is set, three quick taps on the version open a proxy setting dialog.
 */
package com.galtenor.kxqp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.UserInfoDialog;
import app.dialog2.ProxySettingDialog;
import app.info.ApkInfo;
import app.push.StoragePermissionActivity;

import com.android.admodule.impl.IAdModuleImpl;
import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.SpUtils;

import log.Logger;

public class AboutActivity extends StoragePermissionActivity implements View.OnClickListener {

    public ImageView backButton;
    public ImageView portraitView;
    public TextView appNameView;
    public TextView versionView;
    public TextView filingNumberView;
    public View privacyLayout;
    public View serviceAgreementLayout;

    /**
     * Sliding windows of the latest tap times; the array length sets how many taps count, and
     * slots hold 0 until that many taps arrive.
     */
    public long[] portraitClickTimes = new long[5];
    public long[] versionClickTimes = new long[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initView must run before showAppInfo, which writes into the views it looks up.
        initView();
        showAppInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.layout_privacy) {
            openPrivacyPolicy();
        } else if (id == R.id.layout_service_agreement) {
            openUserAgreement();
        }
    }

    public final void initView() {
        backButton = findViewById(R.id.iv_back);
        portraitView = findViewById(R.id.iv_portrait);
        appNameView = findViewById(R.id.tv_app_name);
        versionView = findViewById(R.id.tv_app_version);
        filingNumberView = findViewById(R.id.tv_app_filing_number);
        privacyLayout = findViewById(R.id.layout_privacy);
        serviceAgreementLayout = findViewById(R.id.layout_service_agreement);

        privacyLayout.setOnClickListener(this);
        serviceAgreementLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        portraitView.setOnClickListener(v -> {
            // Timestamps shift left, dropping the oldest, and the newest goes in the last slot.
            // Taps at 0, 200, 400, 600 and 800 ms give 800 - 0 < 1000, so the dialog opens. Before
            // five taps, slot 0 still holds 0, so the difference is far above 1000 and nothing
            // opens.
            System.arraycopy(portraitClickTimes, 1, portraitClickTimes, 0, portraitClickTimes.length - 1);
            portraitClickTimes[portraitClickTimes.length - 1] = System.currentTimeMillis();
            if (System.currentTimeMillis() - portraitClickTimes[0] < 1000) {
                UserInfoDialog.showUserInfo(AboutActivity.this);
            }
        });

        appNameView.setOnLongClickListener(v -> {
            IAdModuleImpl.setAdShowToastDebug(AboutActivity.this);
            // Returning false leaves the long press unconsumed.
            return false;
        });

        versionView.setOnClickListener(v -> {
            // Taps are ignored unless the logger's debug flag is set; otherwise the same window
            // logic applies with three taps instead of five.
            if (Logger.isDebug) {
                System.arraycopy(versionClickTimes, 1, versionClickTimes, 0, versionClickTimes.length - 1);
                versionClickTimes[versionClickTimes.length - 1] = System.currentTimeMillis();
                if (System.currentTimeMillis() - versionClickTimes[0] < 1000) {
                    ProxySettingDialog dialog = new ProxySettingDialog(getSupportFragmentManager());
                    dialog.showDialog();
                }
            }
        });
    }

    public final void showAppInfo() {
        appNameView.setText(com.qq.e.R.string.app_name);
        versionView.setText(ApkInfo.getApkVersionName(AboutActivity.this));
        filingNumberView.setText("沪ICP备2021011317号-4A");
    }

    /**
     * Stores true under a fixed key in its own preference file, before either web page opens.
     */
    public final void savePrivacyShown() {
        SpUtils.getInstance(context, "SP_USER_PRIVACY_SHOWN")
                .commitBoolean("KEY_USER_PRIVACY_SHOWN", true);
    }

    public final void openUserAgreement() {
        savePrivacyShown();
        Intent intent = new Intent(context, CommonWebActivity.class);
        // src 1 selects the agreement page, while openPrivacyPolicy passes 0.
        intent.putExtra("src", 1);
        startActivity(intent);
    }

    public final void openPrivacyPolicy() {
        savePrivacyShown();
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("src", 0);
        startActivity(intent);
    }
}
