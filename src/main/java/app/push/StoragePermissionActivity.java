/*
 * Base activity with storage permission handling and small UI helpers. checkAndRequestStorage
 * tests WRITE_EXTERNAL_STORAGE and, when it is missing, shows a ConfirmDialog whose confirm button
 * requests read and write storage with code 16124. onRequestPermissionsResult handles that code:
 * it shows a toast if any permission was refused. If the refusal also comes with no rationale to
 * show, it opens the app's settings page. The loading dialog and animation ids are created lazily
 * from context, which onCreate sets to this activity.
 */
package app.push;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.dialog.ConfirmDialog;
import app.dialog.LoadingDialog;
import app.qualavik.GameUtil;

import com.android.app.util.resource.ResourceUtil;

import kotlin.jvm.functions.Function1;

import logging.Logger;

import kotlin.Unit;

public class StoragePermissionActivity extends AppCompatActivity {
    public Context context;
    public int exitAnimId;
    public int enterAnimId;
    public LoadingDialog loadingDialog;

    /**
     * Returns true when the permission was missing and a prompt was attempted. The request itself
     * happens only if the user confirms, so true does not mean the permission was granted.
     */
    public static boolean checkAndRequestStorage(final Activity activity) {
        final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean notGranted = needsStoragePermission(activity);

        if (notGranted) {
            try {
                // The cast requires an AppCompatActivity. Any exception while building or showing
                // the dialog is printed, and the method still returns true.
                ConfirmDialog dialog = new ConfirmDialog(((AppCompatActivity) activity).getSupportFragmentManager());
                // Falls back to the app_name string when GameUtil returns no label.
                String appName = GameUtil.getAppLabel(activity) != null ? GameUtil.getAppLabel(activity) :
                        activity.getResources().getString(com.qq.e.R.string.app_name);
                dialog.setDismissOnCancel(true)
                        .setConfirmText(activity.getResources().getString(com.mibelor.na.R.string.enabled))
                        .setMessage(String.format(activity.getResources().getString(com.mibelor.na.R.string.storage_permission_rationale), appName))
                        .setOnConfirmListener(new Function1<ConfirmDialog, Unit>() {
                            @Override
                            public Unit invoke(ConfirmDialog confirmDialog) {
                                try {
                                    // The code 16124 matches the check in
                                    // onRequestPermissionsResult. The result goes to the activity
                                    // passed in, so that handler only sees it when that activity
                                    // is a StoragePermissionActivity.
                                    ActivityCompat.requestPermissions(activity, permissions, 16124);
                                } catch (Exception e) {
                                    Logger.error("startActivity Settings/ex:" + e);
                                }
                                confirmDialog.dismiss();
                                return null;
                            }
                        })
                        .showDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return notGranted;
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, though both read and write are requested. If an
     * exception occurs, the result stays false, the same as granted.
     */
    public static boolean needsStoragePermission(Activity activity) {
        boolean notGranted = false;
        try {
            int callPermissionVal = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Logger.debug("checkPermission: " + callPermissionVal + "\t");
            if (PackageManager.PERMISSION_GRANTED != callPermissionVal) {
                notGranted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notGranted;
    }

    public void dismissLoading() {
        // Dismisses only when a dialog was created and the activity is neither finishing nor
        // destroyed.
        if (loadingDialog != null && !isDestroyed() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    public void applyExitTransition() {
        // A value of 0 means the id has not been resolved yet, so the name lookup runs once and is
        // cached. A lookup that returns 0 is retried on the next call.
        if (exitAnimId == 0) {
            exitAnimId = ResourceUtil.getIdOfAnim(context, "slide_left_out");
        }
        if (enterAnimId == 0) {
            enterAnimId = ResourceUtil.getIdOfAnim(context, "slide_right_in");
        }
        // The enter id comes first; the pair applies to the activity transition that was just
        // started or finished.
        overridePendingTransition(enterAnimId, exitAnimId);
    }

    /**
     * Creates the dialog lazily. When it is not showing, an empty message falls back to the
     * default loading text. When it is showing, the message changes only if a non-empty one is
     * given.
     */
    public void showLoading(String content) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            if (TextUtils.isEmpty(content)) {
                content = "加载中";
            }
            loadingDialog.setMessage(content);
        } else if (!TextUtils.isEmpty(content)) {
            loadingDialog.setMessage(content);
        }
    }

    public void hideInputkeyBoard(View v) {
        if (v == null) {
            return;
        }
        // Hides the soft keyboard for the window that v belongs to; a null service is skipped.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is set before super.onCreate, so anything reached during the superclass's
        // creation already finds it set.
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code from checkAndRequestStorage is handled, and an empty grantResults,
        // as from an interrupted request, is ignored.
        if (requestCode == 16124 && grantResults.length > 0) {
            boolean allPermissionsGranted = true;
            // A single refusal marks the whole request as not granted. For example, {granted,
            // denied} gives false.
            for (int i = 0, len = grantResults.length; i < len; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                }
            }
            if (!allPermissionsGranted) {
                Toast.makeText(this, "未授予“存储”权限，将无法正常获取游戏", Toast.LENGTH_SHORT).show();
            }

            // After a denial, a false rationale flag is read as the user having blocked further
            // prompts, so the settings page is opened instead of asking again.
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!allPermissionsGranted && !shouldShow) {
                // Permission permanently denied: send the user to the app's settings page
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                } catch (Exception ex) {
                    Logger.error("startActivity Settings/ex:" + ex);
                }
            }
        }
    }
}
