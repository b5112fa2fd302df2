/*
 * Handles PackageInstaller status intents for a split-APK install on IntentService's worker
 * thread, ignoring every other action. The status and package name are rebroadcast under the
 * action "<own package>_action_split_install_callback" in a bundle stored under "bundle". When the
 * installer needs the user's confirmation, the confirmation intent goes into the bundle and is
 * also started as an activity.
 */
package com.galtenor.kxqp.download.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import oa.Logger;

/**
 * 安装服务
 *
 */
public class InstallService extends IntentService {

    public InstallService() {
        super("InstallService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent or empty action is logged or ignored, and nothing is broadcast.
        if (intent == null) {
            Log.e("InstallService", "Fatal Exception onHandleIntent intent is null");
            return;
        }
        String action = intent.getAction();
        Context context = getApplicationContext();
        if (TextUtils.isEmpty(action) || context == null) {
            return;
        }

        Logger.d("InstallService", "onHandleIntent action: " + action);
        context.getPackageName();
        if (TextUtils.equals(action, "com.mibelor.na.action.install_splits_status")) {
            receiveSplitApkStatus(context, intent);
        }
    }

    public final void receiveSplitApkStatus(Context context, Intent intent) {
        Logger.d("InstallService", "receiveInstallSplitApkStatus");
        // -999 marks a missing status. It falls to the default branch and is rebroadcast as -999
        // when a package name is present.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -999);
        String pkg = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);

        new StringBuilder().append("receiveInstallSplitApkStatus status:").append(status).append(" pkg:")
                .append(pkg);
        switch (status) {
            // The installer is waiting for the user. EXTRA_INTENT holds the system confirmation
            // screen, which is broadcast first and then launched.
            case PackageInstaller.STATUS_PENDING_USER_ACTION: {
                Logger.d("InstallService", "receiveInstallSplitApkStatus STATUS_PENDING_USER_ACTION");
                Intent confirIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (context != null) {
                    // report the status together with the confirmation intent
                    Intent callback = new Intent();
                    callback.setAction(context.getPackageName() + "_action_split_install_callback");
                    Bundle bundle = new Bundle();
                    bundle.putString("pkg", pkg);
                    // Receivers must read the confirmation intent under the key "comfirIntent",
                    // spelled exactly as here.
                    bundle.putParcelable("comfirIntent", confirIntent);
                    bundle.putInt("status", status);
                    callback.putExtra("bundle", bundle);
                    context.sendBroadcast(callback);
                    try {
                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the
                        // application context. A failed launch is caught, and the broadcast has
                        // already gone out.
                        confirIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(confirIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Success is broadcast only when the package name is known. Without it, only the log
            // line remains.
            case PackageInstaller.STATUS_SUCCESS: {
                if (pkg != null) {
                    Intent callback = new Intent();
                    callback.setAction(context.getPackageName() + "_action_split_install_callback");
                    Bundle bundle = new Bundle();
                    bundle.putString("pkg", pkg);
                    bundle.putInt("status", status);
                    callback.putExtra("bundle", bundle);
                    context.sendBroadcast(callback);
                }
                Logger.d("InstallService", "receiveInstallSplitApkStatus STATUS_SUCCESS");
                break;
            }
            // Covers failure statuses and the -999 missing-status value, broadcast the same way as
            // success.
            default: {
                Logger.d("InstallService", "receiveInstallSplitApkStatus default");
                if (pkg != null) {
                    Intent callback = new Intent();
                    callback.setAction(context.getPackageName() + "_action_split_install_callback");
                    Bundle bundle = new Bundle();
                    bundle.putString("pkg", pkg);
                    bundle.putInt("status", status);
                    callback.putExtra("bundle", bundle);
                    context.sendBroadcast(callback);
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
