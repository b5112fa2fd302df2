/*
 * Provides a shared activity base that stores the activity as mContext in onCreate, which the
 * transition, keyboard and progress-dialog helpers use for lookups and system services. Storage
 * access takes two steps. If WRITE_EXTERNAL_STORAGE is missing, checkPermission shows a confirm
 * dialog whose button calls requestPermissions with REQUEST_EXTERNAL_STORAGE. The system later
 * delivers the answer to onRequestPermissionsResult here, which warns on denial and may open the
 * app's settings page. One progress dialog is created lazily and reused.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.ui.dialog.ConfirmDialog;
import com.galtenor.kxqp.ui.dialog.CustomPsDialog;
import com.galtenor.kxqp.util.resource.ResourceUtil;

import java.util.Objects;

public class BaseActivity extends AppCompatActivity {
    /**
     * Resolved animation resource ids, cached after the first non-zero lookup; 0 means not yet
     * resolved.
     */
    private int mSlideLeftOut;
    private int mSlideRightIn;
    /**
     * Created on the first showProgressDialog call and reused afterwards; null until then, which
     * hideProgressDialog checks.
     */
    private CustomPsDialog loadProgress;

    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field already holds this activity while the
        // superclass runs its creation steps.
        mContext = this;
        super.onCreate(savedInstanceState);
    }

    public void overridePendingTransition() {
        // A lookup that yields 0 is retried on the next call, because 0 is treated as unset.
        if (mSlideLeftOut == 0) {
            mSlideLeftOut = ResourceUtil.getIdOfAnim(mContext, "slide_left_out");
        }
        if (mSlideRightIn == 0) {
            mSlideRightIn = ResourceUtil.getIdOfAnim(mContext, "slide_right_in");
        }
        // The platform takes the enter animation first and the exit animation second.
        overridePendingTransition(mSlideRightIn, mSlideLeftOut);
    }

    public void hideInputkeyBoard(View anyWindowView) {
        if (anyWindowView == null) {
            return;
        }
        // Any view in the window works, since only its window token is used; flag 0 requests no
        // special hide behaviour.
        InputMethodManager inputMethodManager = (InputMethodManager) mContext
                .getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(anyWindowView.getWindowToken(), 0);
        }
    }

    /**
     * 显示加载弹窗
     */
    protected void showProgressDialog(String tips) {
        if (Objects.requireNonNull(this).isFinishing()) {
            return;
        }
        if (loadProgress == null) {
            loadProgress = new CustomPsDialog(mContext);
        }
        // Acts as a toggle: a call while the dialog is visible dismisses it instead of updating
        // the text; null or empty tips fall back to the default label.
        if (!loadProgress.isShowing()) {
            if (TextUtils.isEmpty(tips)) {
                tips = "加载中";
            }
            loadProgress.show(tips);
        } else {
            loadProgress.dismiss();
        }
    }

    protected void hideProgressDialog() {
        // Dismisses only while the activity is alive; on a destroyed or finishing activity the
        // dialog is left as is.
        if (loadProgress != null && !isDestroyed() && !isFinishing()) {
            loadProgress.dismiss();
        }
    }

    /**
     * Request code shared by the requestPermissions call in checkPermission and the match in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 16124;

    // 获取存储卡的读写权限
    public static boolean checkPermission(final Activity activity) {
        final String[] PERMISSIONS_STORAGE = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        // Returns true whenever the permission is missing, even if the dialog fails; a
        // non-AppCompatActivity fails the cast and the exception is only printed.
        boolean isNeedRequestPermission = BaseActivity.needRequestWritePermission(activity);
        if (isNeedRequestPermission) {
            //需要授权
            try {
                ConfirmDialog dialog = new ConfirmDialog(((AppCompatActivity) activity).getSupportFragmentManager());
                String gameName = GameUtil.getAppName(activity) != null ?
                        GameUtil.getAppName(activity) : activity.getResources().getString(com.qq.e.R.string.app_name);
                dialog.setCancelAutoDismiss(true)
                        .setConfirmText(activity.getResources().getString(com.mibelor.na.R.string.enabled))
                        .setText(String.format(activity.getResources().getString(
                                com.mibelor.na.R.string.storage_permission_rationale), gameName))
                        .setOnConfirm(new Function1<ConfirmDialog, Unit>() {
                            @Override
                            public Unit invoke(ConfirmDialog confirmDialog) {
                                try {
                                    // The outcome arrives later in the activity's
                                    // onRequestPermissionsResult under this request code.
                                    ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                                } catch (Exception ex) {
                                    LogUtil.e("startActivity Settings/ex:" + ex);
                                }
                                confirmDialog.dismiss();
                                return null;
                            }
                        }).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isNeedRequestPermission;
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked; any exception during the check yields false.
     */
    public static boolean needRequestWritePermission(Activity activity) {
        boolean needRequestPermission = false;
        try {
            int checkPermission = ActivityCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            LogUtil.d("checkPermission: " + checkPermission + "\t");
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                needRequestPermission = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return needRequestPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, skips all handling.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0) {
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }
            if (!isAllGranted) {
                Toast.makeText(this, "未授予“存储”权限，将无法正常获取游戏", Toast.LENGTH_SHORT).show();
            }
            //查看上次已经把权限关闭
            boolean forceToSetPermission = !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (!isAllGranted && forceToSetPermission) {
                try {
                    //前往setting界面
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI selects this app's details screen; a failure to start it is
                    // only logged.
                    intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                    startActivity(intent);
                } catch (Exception ex) {
                    LogUtil.e("startActivity Settings/ex:" + ex);
                }
            }
        }
    }
}
