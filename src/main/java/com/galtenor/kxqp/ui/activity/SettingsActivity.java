/*
 * Builds the settings screen in onCreate and routes every row tap through a single onClick switch
 * keyed on the view id. initView must run after setContentView, because each field is looked up in
 * that layout and given this activity as its click listener. A row either starts an activity,
 * opens a web page through CommonWebActivity, or starts an update check off the main thread. The
 * personal-information download row checks for a login before opening anything.
 */
package com.galtenor.kxqp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibelor.na.R;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AccountUtil;
import com.galtenor.kxqp.ui.AboutActivity;
import com.galtenor.kxqp.ui.CommonWebActivity;
import com.galtenor.kxqp.ui.permission_setting.PermissionManagerActivity;
import com.galtenor.kxqp.util.ToastUtil;

import account.dialog.UserManager;

import java.util.HashMap;

import app.repository.UpdateRepository;
import app.stats3.BiReporter;

import app.push.StoragePermissionActivity;

/**
 * Settings list. Each row opens a page or a web document, or checks for an update, and three rows also
 * send a click report.
 */
public class SettingsActivity extends StoragePermissionActivity implements View.OnClickListener {
    /**
     * Row views found in initView; they stay null until it runs. onClick tells rows apart by view
     * id, not through these fields.
     */
    public ImageView backButton;
    public View downPersonalInfoLayout;
    public View permissionListLayout;
    public View personalInfoListLayout;
    public View sdkListLayout;
    public View privacySimpleLayout;
    public View privacyLayout;
    public View serviceAgreementLayout;
    public View permissionSettingLayout;
    public View customizationServiceLayout;
    public View checkUpdateLayout;
    public View contactUsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // initView needs the layout set on the line above, or every lookup returns null.
        initView();
    }

    /**
     * If an id is missing from activity_settings, findViewById returns null and the
     * setOnClickListener call after it throws, so this list and the layout must change together.
     */
    public final void initView() {
        backButton = findViewById(R.id.iv_back);
        downPersonalInfoLayout = findViewById(R.id.layout_down_personal_info);
        customizationServiceLayout = findViewById(R.id.layout_customization_service);
        customizationServiceLayout.setOnClickListener(this);
        permissionListLayout = findViewById(R.id.layout_permission_list);
        personalInfoListLayout = findViewById(R.id.layout_personal_info_list);
        downPersonalInfoLayout.setOnClickListener(this);
        permissionListLayout.setOnClickListener(this);
        personalInfoListLayout.setOnClickListener(this);
        sdkListLayout = findViewById(R.id.layout_sdk_list);
        sdkListLayout.setOnClickListener(this);
        privacySimpleLayout = findViewById(R.id.layout_privacy_simple);
        privacySimpleLayout.setOnClickListener(this);
        privacyLayout = findViewById(R.id.layout_privacy);
        privacyLayout.setOnClickListener(this);
        serviceAgreementLayout = findViewById(R.id.layout_service_agreement);
        serviceAgreementLayout.setOnClickListener(this);
        permissionSettingLayout = findViewById(R.id.layout_permission_setting);
        permissionSettingLayout.setOnClickListener(this);
        checkUpdateLayout = findViewById(R.id.layout_check_update);
        checkUpdateLayout.setOnClickListener(this);
        contactUsLayout = findViewById(R.id.layout_contact_us);
        contactUsLayout.setOnClickListener(this);

        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids with no case here are ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_down_personal_info:
                // Logged-in users go straight to the personal-information page, titled for
                // download. Everyone else gets a not-logged-in toast, and the login callbacks are
                // set up instead of opening the page.
                if (UserManager.isLoggedIn(context)) {
                    UserInfoManagerActivity.startActivity(context, getString(R.string.personal_info_download));
                } else {
                    ToastUtil.showToast(context, R.string.not_login);
                    AccountUtil.initLoginCallbacks(context);
                }
                break;
            case R.id.layout_permission_list:
                // These document rows differ only in the source number they pass to
                // startWithSource. Changing a number changes what CommonWebActivity receives for
                // that row.
                CommonWebActivity.startWithSource(context, 4);
                break;
            case R.id.layout_personal_info_list:
                CommonWebActivity.startWithSource(context, 5);
                break;
            case R.id.layout_sdk_list:
                CommonWebActivity.startWithSource(context, 6);
                break;
            case R.id.layout_privacy_simple:
                CommonWebActivity.startWithSource(context, 7);
                break;
            case R.id.layout_privacy:
                CommonWebActivity.startWithSource(context, 0);
                break;
            case R.id.layout_service_agreement:
                CommonWebActivity.startWithSource(context, 1);
                break;
            case R.id.layout_permission_setting:
                Intent permissionSettingIntent = new Intent(context, PermissionManagerActivity.class);
                startActivity(permissionSettingIntent);
                // The click report is sent after the new activity starts; the other two reporting
                // rows keep the same order.
                reportButtonClick("设置页面隐私权限设置", "进入隐私权限设置页");
                break;
            case R.id.layout_customization_service:
                Intent intent = new Intent(this, CustomizationActivity.class);
                startActivity(intent);
                reportButtonClick("设置页面个性化推荐", "进入个性化推荐设置页");
                break;
            case R.id.layout_check_update:
                // The check blocks while it waits for the server, so it runs on the io pool; a
                // newer version opens the update screen.
                ThreadPool.io(() -> UpdateRepository.INSTANCE.checkVersion(context));
                break;
            case R.id.layout_contact_us:
                Intent about = new Intent(context, AboutActivity.class);
                startActivity(about);
                reportButtonClick("设置页面关于我们", "进入关于我们页");
                break;
        }
    }

    /**
     * Every report carries the fixed page type plus the button name and function supplied by the
     * caller.
     */
    public final void reportButtonClick(String buttonName, String buttonFunction) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_type", "主页");
        params.put("button_name", buttonName);
        params.put("button_function", buttonFunction);
        BiReporter.reportClickEvent(params);
    }
}
