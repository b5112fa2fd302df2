/*
 * Static helpers around Android runtime permissions: grant checks through ContextCompat, rationale
 * checks through ActivityCompat, a jump to this app's system settings page, and a dialog that
 * lists several permissions. showPermissionDialog turns each PermissionItem into a PermissionBean
 * whose grant flag is read at build time and hands the list to PermissionDialog. It wires a
 * listener that runs the caller's callback and then dismisses, shows the dialog, and reports the
 * show event through BiReporter. Nothing is cached between calls, so every check asks the system
 * again.
 */
package app.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.gs.util.permission.PermissionBean;
import com.galtenor.kxqp.util.ToastUtil;

import permission.PermissionChecker;
import app.stats3.BiReporter;
import app.util.AppInfoUtils;
import ui.permission.PermissionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 权限对话框帮助类
 */
public class PermissionDialogHelper {

    /**
     * 检查相机权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasCameraPermission(Context context) {
        // Compares against PERMISSION_GRANTED, so denied and any other result both give false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) 
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否应该显示相机权限申请理由
     */
    public static boolean shouldShowCameraRationale(Context context) {
        // The context must be an Activity, because any other Context fails the cast with a
        // ClassCastException.
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA);
    }

    /**
     * 检查指定权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) 
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查存储权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否应该显示存储权限申请理由
     */
    public static boolean shouldShowStorageRationale(Context context) {
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 检查已安装应用数量
     */
    public static boolean hasManyInstalledApps(Context context) {
        // The test is strictly greater than 20: with exactly 20 packages the result is false, and
        // with 21 it is true.
        return AppInfoUtils.getLocalPackageInfos(context, false).size() > 20;
    }

    /**
     * 检查是否需要GET_INSTALLED_APPS权限
     */
    public static boolean needsInstalledAppsPermission(Context context) {
        // True only when the installed-apps permission is supported and not yet granted. Where it
        // is unsupported, this returns false whatever the grant state.
        return PermissionChecker.supportsInstalledAppsPermission(context) 
            && !PermissionChecker.isGranted(context, "com.android.permission.GET_INSTALLED_APPS");
    }

    /**
     * 打开应用设置页面
     */
    public static void openAppSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI is built from this app's own package name, so the details screen
            // opens for this app.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the settings screen is shown to the user as a toast instead of
            // propagating.
            ToastUtil.showToast(context, R.string.to_permission_fail);
        }
    }

    /**
     * 权限回调接口
     */
    public interface PermissionDialogListener {
        void onConfirm();
    }


    /**
     * 多权限显示对话框
     */
    public static void showPermissionDialog(Context context, 
                                      Runnable onConfirm, PermissionItem... items) {
        // Non-Activity contexts and finishing activities get no dialog and no report.
        if(context instanceof Activity){
            if(((Activity) context).isFinishing()){
                return;
            }
            // The flag is read once here and captured as final, so the listener keeps returning
            // this snapshot even if the stored value changes while the dialog is open. Only a
            // stored "true", in any letter case, turns it on.
            final boolean isPermissionOff = Boolean.valueOf(SpUtils.getInstance(context, "switcher").getString("switcher", "false"));
            List<PermissionBean> beans = new ArrayList<>();
            for (PermissionItem item:items) {
                PermissionBean permissionBean = new PermissionBean();
                permissionBean.name = item.name;
                permissionBean.content = item.content;
                permissionBean.key = item.permissionKey;
                // Grant state is taken at this point, so a grant made later does not update the
                // row unless the dialog is built again.
                permissionBean.grant = hasPermission(context, permissionBean.key);
                beans.add(permissionBean);
            }
            PermissionDialog permissionDialog  = new PermissionDialog(context, beans, null);

            permissionDialog.setListener(new PermissionDialog.PermissionListener() {
                @Override
                public boolean isPermissionOff() {
                    return isPermissionOff;
                }

                @Override
                public void onConfirm(List<PermissionBean> beans) {
                    // The callback runs before dismiss, and a null Runnable just dismisses.
                    if(onConfirm != null){
                        onConfirm.run();
                    }
                    permissionDialog.dismiss();
                }
            });
            // Only the first item's title is used. With no items, the dialog keeps its own title
            // and shows an empty list.
            if(items.length>0){
                permissionDialog.setTitleText(items[0].title);
            }
            permissionDialog.show();
            // Reporting happens after show(), once for each dialog that is displayed.
            HashMap<String, String> params = new HashMap<>();
            params.put("dialog_type", "弹窗");
            params.put("dialog_name", "权限申请弹窗");
            BiReporter.reportDialogShow(params);
        }

    }

    /**
     * 权限项配置
     */
    public static class PermissionItem {
        /**
         * The caller fills these fields one by one. permissionKey is used both as the bean key and
         * for the grant check.
         */
        public String name;
        public String content;
        public String title;
        public String permissionKey;
    }
}
