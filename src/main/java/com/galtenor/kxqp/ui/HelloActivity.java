/*
 * Splash screen that decides when to open MainActivity, based on whether the service protocol has
 * been accepted. On first run it shows the splash drawable behind an empty view and posts the
 * privacy dialog. Agreeing records acceptance, starts the ad and server pulls, opens MainActivity,
 * runs main-process init and reports the channel; disagreeing finishes the activity. Once
 * accepted, onCreate goes straight to MainActivity. The storage-permission callbacks for request
 * code 16124 also end in enterMainNow.
 */
package com.galtenor.kxqp.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mibelor.na.R;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.network.ApiSeverManager;

import app.util.PrivacyDialogManager;

import app.info.ApkInfo;

import app.boot.DebugLogger;
import app.boot.ServiceProtocolHelper;

import app.bootstrap.MainProcessDelegate;

import app.init.InitScheduler;

import app.report.ChannelReporter;

import app.stats3.BiReporter;

/**
 * @descri: 首页闪屏页面
 */
public class HelloActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLogger.logError("HelloActivity onCreate" + " start");

        boolean hasShowServiceProtocol = ServiceProtocolHelper.Companion.isServiceProtocolAccepted(this);

        if (!hasShowServiceProtocol) {
            View contentView = new View(this);
            setContentView(contentView);
            Window window = getWindow();
            View contentView2 = window.getDecorView();
            // The splash image is set on the window's decor view, not on the empty content view,
            // so it fills the whole window.
            contentView2.setBackgroundResource(R.drawable.acc_splash);

            Configuration configuration = getResources().getConfiguration();
            int orientation = configuration.orientation;
            // Landscape is switched to portrait on every release except Android O (API 26), where
            // the request is skipped.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Posting to the decor view runs the dialog on the UI thread after the current
            // onCreate pass, once the view has been attached.
            contentView2.post(new Runnable() {
                @Override
                public void run() {
                    PrivacyDialogManager.getInstance().showPrivacyDialog(HelloActivity.this);

                }
            });
            // The listener is registered synchronously, before the posted runnable runs, so it is
            // already in place when the dialog first appears.
            PrivacyDialogManager.getInstance().setListener(new PrivacyDialogManager.PrivacyListener() {
                @Override
                public void onAgree() {
                    Context applicationContext = getApplicationContext();
                    // Acceptance is stored first, so the next launch takes the else branch and
                    // skips the dialog.
                    ServiceProtocolHelper.Companion.setServiceProtocolAccepted(applicationContext, true);
                    MainProcessDelegate.initAdInfo(applicationContext);
                    ApiSeverManager.pullServerCityIp(applicationContext);
                    // MainActivity is started before the main-process init and the channel report;
                    // only finishing this activity waits the 500 ms.
                    enterMainNow();
                    InitScheduler.getInstance().initMainProcess(applicationContext);

                    int mainChannel = ApkInfo.readMainChannel(applicationContext);
                    int subChannel = ApkInfo.readSubChannel(applicationContext);
                    // The channel string joins the two numbers as text, e.g. main 3 and sub 12
                    // give "312", not 15.
                    ChannelReporter.reportChannel(mainChannel + "" + subChannel);
                }

                @Override
                public void onDisagree() {
                    HelloActivity.this.finish();
                }
            });
        } else {
            // With a delay of 0 the finish is still posted to the main thread, so it runs after
            // onCreate returns.
            enterMainDelayed(0);
        }
        DebugLogger.logError("HelloActivity onCreate end");
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a privacy dialog from staying attached to this activity after it
        // is destroyed.
        PrivacyDialogManager.getInstance().dismissAll();
        super.onDestroy();
    }



    public final void enterMainNow() {
        // Waits 500 ms before finishing this activity.
        enterMainDelayed(500);
    }

    /**
     * MainActivity is started and ads are pulled immediately; duration only delays finish(), and
     * any exception from finish() is logged, not rethrown.
     */
    public final void enterMainDelayed(final int duration) {
        Intent intent = new Intent(HelloActivity.this, MainActivity.class);
        startActivity(intent);
        ApiSeverManager.pullAdFromServer(getApplicationContext());
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    finish();
                } catch (Exception e) {
                    Log.e("HelloActivity", "failed in enterMain : " + e.getMessage());
                }
            }
        }, duration);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 16124 is the same one handled in onRequestPermissionsResult; other codes go
        // to the default handling.
        if (requestCode == 16124) {
            if (lacksStoragePermission(this)) {
                Toast.makeText(this, "请开启存储权限", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                enterMainNow();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the reporter's current page to an empty name while this screen is shown.
        BiReporter.setCurrentPage("");
    }

    /**
     * 是否缺少存储权限
     *
     * @return true 代表缺少权限
     */
    public static boolean lacksStoragePermission(Activity context) {
        // Starts at false, so if checkSelfPermission throws, the permission is reported as
        // present.
        boolean check = false;
        try {
            int checkPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            check = checkPermission != PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return check;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each denied entry shows the toast and calls finish(), so two denials show the toast
        // twice.
        if (requestCode == 16124) {
            if (grantResults.length > 0) {
                int length = grantResults.length;
                for (int i = 0; i < length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "未授予“存储”权限，部分功能可能无法使用", Toast.LENGTH_SHORT).show();
                        finish();//不同意存储权限直接完事，
                    }
                }
            }
        }
        // Runs for every request code, after the denial check.
        enterMainNow();
    }

}
