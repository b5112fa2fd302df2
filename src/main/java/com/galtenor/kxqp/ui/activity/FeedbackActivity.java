/*
 * Feedback screen built on ActivityFeedback that tracks which game the feedback concerns and adds
 * network and device details both to the submitted request and to an analytics report. gamePkg is
 * read from the launch intent in onCreate and can be replaced by a game-selection result in
 * onActivityResult. attachDeviceInfo and the callback from createCallback both read it at submit
 * time. After a successful submit the callback may turn the finish button into a prompt to enable
 * notifications, which openPushSettings carries forward and setupFinishButton undoes. Picking a
 * screenshot first goes through a storage-permission check and an explanation dialog.
 */
package com.galtenor.kxqp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.feedback.impl.ActivityFeedback;
import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.EmulatorUtil;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.github.shadowsocks.bg.LocalProxyProcess;

import app.notification.PushSettingsCallback;

import app.util.DeviceFlags;
import app.util.NotificationPermissionHelper;
import app.util.GameInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.permission.PermissionDialogHelper;

import app.stats3.BiReporter;
import app.stats3.StatusReportKt;

import app.boot.ZalreToHelper;

import app.download5.GameInfoCache;

import app.feedback.FeedbackCallback;

import permission.PermissionChecker;

import app.log.Logger;

public class FeedbackActivity extends ActivityFeedback {
    private static final String TAG = "FeedbackActivity";
    /**
     * Package of the game the feedback is about. It is null when the launch intent had no extra
     * and no selection has come back. It is read, not copied, at submit time, so the most recent
     * selection wins.
     */
    public String gamePkg;

    @Override
    public void onDebouncedClick(View v) {
        // Only the capture button is intercepted; every other view id keeps the base class's click
        // handling. Without storage permission the explanation dialog is shown instead of the
        // picker, and this method does not open the picker afterwards.
        if (v.getId() == R.id.iv_capture) {
            if (PermissionDialogHelper.hasStoragePermission(this)) {
                requestImagePick();
            } else {
                requestStoragePermission();
            }
        } else {
            super.onDebouncedClick(v);
        }
    }

    @Override
    public FeedbackCallback createCallback() {
        // On success the report map is sent on one of three paths: inside the ping callback when
        // the local proxy is running, directly when it is not, or in the catch block when
        // something before that throws.
        return new FeedbackCallback() {
            @Override
            public void onResult(ActivityFeedback activityFeedback, boolean success, String error) {
                if (success) {
                    showNotificationBanner();
                    activityFeedback.showSuccess();
                    HashMap<String, String> reportingParams = new HashMap<>();
                    reportingParams.put("game_packagename", gamePkg);

                    String currentPage = "意见反馈页";
                    // Each IP is added only when non-empty. A game with no recorded download
                    // address sends no down_IP key rather than an empty one.
                    String downIp = GameInfoUtil.getDlIp(FeedbackActivity.this, gamePkg);
                    if (!TextUtils.isEmpty(downIp)) {
                        reportingParams.put("down_IP", downIp);
                    }
                    String loadIp = GameInfoUtil.getLoginIp(FeedbackActivity.this, gamePkg);
                    if (!TextUtils.isEmpty(loadIp)) {
                        reportingParams.put("load_IP", loadIp);
                    }
                    String nodeIp = GameInfoUtil.getGameIp(FeedbackActivity.this, gamePkg);
                    if (!TextUtils.isEmpty(nodeIp)) {
                        reportingParams.put("node_IP", nodeIp);
                    }
                    // The DNS-mode description needs a package, so it is skipped when gamePkg is
                    // null or empty. The IP lookups above run either way.
                    if (!TextUtils.isEmpty(gamePkg)) {
                        reportingParams.put("is_udp_direct_out", StatusReportKt.describeDnsMode(FeedbackActivity.this, gamePkg));
                    }
                    try {
                        if (LocalProxyProcess.Companion.isRunning(getApplicationContext())) {
                            ZalreToHelper zalreToHelper = new ZalreToHelper(FeedbackActivity.this, gamePkg);
                            // The lambda captures reportingParams and sends the report itself, so
                            // if ping finishes later, onResult has already returned. For example,
                            // ssRetryCount 2 is stored as sslocal_connect_time "2".
                            zalreToHelper.ping((pingHelper, finishResult, ssRetryCount) -> {
                                new StringBuilder().append("feedback: getZalreToResult Finish,ssRetryCount=").append(ssRetryCount);
                                reportingParams.put("open_situation", "节点探测");
                                if (EmulatorUtil.isEmulator(FeedbackActivity.this)) {
                                    reportingParams.put("is_simulator", "是");
                                } else {
                                    reportingParams.put("is_simulator", "否");
                                }
                                if (DeviceFlags.is64Bit()) {
                                    reportingParams.put("cpu_bit", "64");
                                } else {
                                    reportingParams.put("cpu_bit", "32");
                                }
                                reportingParams.put("current_page", currentPage);
                                reportingParams.put("sslocal_connect_time", String.valueOf(ssRetryCount));
                                // reportPingResults works on the same map before BiReporter sends
                                // it, so it must stay ahead of the send if it adds entries.
                                pingHelper.reportPingResults(reportingParams, finishResult);
                                BiReporter.reportFeedbackApp(reportingParams);
                                return null;
                            });
                        } else {
                            BiReporter.reportFeedbackApp(reportingParams);
                        }
                    } catch (Exception e) {
                        // Reached when the proxy check, the helper construction or the ping call
                        // throws. The report still goes out, but without the probe fields.
                        BiReporter.reportFeedbackApp(reportingParams);
                        Log.e(TAG, "pingTest: ex=" + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // A failed submit only shows a toast; no banner appears and no report is sent.
                    Toast.makeText(activityFeedback, R.string.feedback_opinion_failure, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onClose(ActivityFeedback activityFeedback) {
                // Closing the feedback view finishes this whole activity.
                activityFeedback.finish();
            }
        };
    }

    @Override
    public void openAlbum() {
        // Starts PickPictureActivity with request code 0 and passes on the base class's header
        // colour and foreground setting. onAlbumOpened runs right after the launch, not when a
        // picture comes back.
        Intent intent = new Intent(this, PickPictureActivity.class);
        intent.putExtra("KEY_HEADER_BG_COLOR", headerBgColor);
        intent.putExtra("KEY_HEADER_FORE_LIGHT", headerForeLight);
        startActivityForResult(intent, 0);
        onAlbumOpened();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; this override only adds handling for request
        // code 999.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the game selection, carrying the chosen package
            case 999:
                // Both result code 10000 and a map holding game_pkg are required; otherwise
                // gamePkg keeps its earlier value. The cast assumes the value stored under
                // game_pkg is a String.
                if (resultCode == 10000 && data != null) {
                    Map map = (Map) data.getSerializableExtra("RESULT_KEY_MAP_STRING");
                    if (map != null && map.containsKey("game_pkg")) {
                        gamePkg = (String) map.get("game_pkg");
                        Logger.d(TAG, "onActivityResult, select feedbackGamePkg: " + gamePkg);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> params = new HashMap<>();
        params.put("current_page", "意见反馈页");
        params.put("page_function_name", "不允许下载");
        // Sent on every creation, including when the activity is recreated.
        BiReporter.reportPageOpen(params);
        gamePkg = getIntent().getStringExtra("FEEDBACK_GAME_PKG_NAME");
        Logger.d(TAG, "onCreate getIntent feedbackGamePkg: " + gamePkg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so reports made after returning from another screen, such as the
        // picture picker, name this page again.
        BiReporter.setCurrentPage("意见反馈页");
    }

    public final GameInfo getGameInfo(String pkgName) {
        // A null or empty package returns null without touching the cache. attachDeviceInfo relies
        // on that null to skip the version fields.
        if (!TextUtils.isEmpty(pkgName)) {
            return GameInfoCache.Companion.getGameInfo(this, pkgName);
        }
        return null;
    }

    public final void showNotificationBanner() {
        // When the check fails, the success screen's finish button is repurposed to open
        // notification settings and an exposure is reported. When it passes, nothing on screen
        // changes.
        if (!PermissionChecker.hasPermission(this, "android.permission.NOTIFICATION_SERVICE")) {
            View tvNotificationDesc = findViewById(R.id.tv_notification_desc);
            if (tvNotificationDesc != null) {
                tvNotificationDesc.setVisibility(View.VISIBLE);
            }
            TextView btnFinish = findViewById(R.id.btn_finish);
            if (btnFinish != null) {
                btnFinish.setText(R.string.open_notification);
                // The listener passes the description view, which may be null, and the button on
                // to openPushSettings.
                btnFinish.setOnClickListener(v -> {
                    openPushSettings(tvNotificationDesc, btnFinish, v);
                });
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("current_page", "意见反馈页");
            params.put("expose_banner_area", "问题反馈页_问题反馈后打开push通知");
            params.put("content_type", "打开push权限");
            BiReporter.reportContentExposure(params);
        }
    }

    private void openPushSettings(View view, TextView finishButton, View clickView) {
        // The source label ties the request to this banner. The callback receives the description
        // view and the button, the same pair that setupFinishButton takes. The click report below
        // is sent whatever the request's outcome.
        NotificationPermissionHelper.requestNotificationPermission("问题反馈页_问题反馈后打开push通知", this,
                new PushSettingsCallback(this, view, finishButton));
        HashMap<String, String> params = new HashMap<>();
        params.put("current_page", "意见反馈页");
        params.put("dialog_name", "问题反馈页_问题反馈后打开push通知弹窗");
        params.put("button_name", "问题反馈页_问题反馈后打开push通知弹窗_开启通知按钮");
        BiReporter.reportClickEvent(params);
    }

    private void finishActivity(View view) {
        finish();
    }

    /**
     * Undoes showNotificationBanner: it hides the description if present and restores the finish
     * text with a listener that closes the activity. finishButton must not be null, since it is
     * used without a check.
     */
    public void setupFinishButton(View notificationView, TextView finishButton) {
        if (notificationView != null) {
            notificationView.setVisibility(View.GONE);
        }
        finishButton.setText(R.string.feedback_finish);
        finishButton.setOnClickListener(this::finishActivity);
    }

    @Override
    public JSONObject attachDeviceInfo(JSONObject jSONObject) {
        // Adds the node, download and login IPs when each is non-empty. Version details are added
        // only if the request already contains game_pkg and the game is in the cache. A
        // JSONException stops further fields but keeps those already put, and
        // super.attachDeviceInfo runs either way. For example, versionName "1.2" with versionCode
        // 0 adds game_version only.
        String LogKey = "FeedbackActivity";
        try {
            String nodeIp = GameInfoUtil.getGameIp(this, gamePkg);
            Logger.d(LogKey, "onCommit, nodeIP: " + nodeIp);
            if (!TextUtils.isEmpty(nodeIp)) {
                jSONObject.put("node_IP", nodeIp);
            }
            String downIp = GameInfoUtil.getDlIp(this, gamePkg);
            Logger.d(LogKey, "onCommit, down_IP: " + downIp);
            if (!TextUtils.isEmpty(downIp)) {
                jSONObject.put("down_IP", downIp);
            }
            String loadIp = GameInfoUtil.getLoginIp(this, gamePkg);
            Logger.d(LogKey, "onCommit, load_IP: " + loadIp);
            if (!TextUtils.isEmpty(loadIp)) {
                jSONObject.put("load_IP", loadIp);
            }
            GameInfo gameInfo = getGameInfo(gamePkg);
            if (gameInfo != null && jSONObject.has("game_pkg")) {
                String version = gameInfo.versionName;
                if (!TextUtils.isEmpty(version)) {
                    jSONObject.put("game_version", version);
                    Logger.d(LogKey, "onCommit, game_version: " + version);
                }
                Long versionCode = gameInfo.versionCode;
                // A version code of zero is left out of the request.
                if (versionCode.longValue() != 0) {
                    jSONObject.put("game_version_code", versionCode);
                    Logger.d(LogKey, "onCommit, game_version_code: " + versionCode);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d(LogKey, "onCommit, request: " + jSONObject);
        return super.attachDeviceInfo(jSONObject);
    }

    public void requestStoragePermission() {
        // The system permission request is wrapped in a Runnable handed to the dialog helper, so
        // this method never issues it directly; 651 is the request code it carries.
        Runnable callbackFun = new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(FeedbackActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 651);
            }
        };
        // Title, explanation, display name and permission key for the dialog all come from this
        // item.
        PermissionDialogHelper.PermissionItem item = new PermissionDialogHelper.PermissionItem();
        item.title = getString(R.string.necessary_permission_to_upload_img);
        item.content = getString(R.string.upload_img_permission_content);
        item.name = getString(R.string.permission_external_storage_name);
        item.permissionKey = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        PermissionDialogHelper.showPermissionDialog(this, callbackFun, item);
    }
}
