/*
 * Gathers runtime-permission helpers: checks for whether storage, camera and the installed-apps
 * permission are granted or need a rationale, a batch request for recording, a dialog that lists
 * permissions with their current state, and a jump to the app's system settings page. Most checks
 * go through ActivityCompat, and the rationale checks cast their Context to Activity. Reading the
 * installed-app list depends on whether the device defines that permission as a dangerous one
 * owned by a system package, and only then is a grant checked or requested. Permission keys shared
 * with PermissionAdapter choose the icons shown in the dialog rows.
 */
package com.galtenor.kxqp.gs.util.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.statistics.BiAction;
import com.galtenor.kxqp.ui.images.dialog.FirstPermissionDialog;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionUtil {
    public static final String TAG = "PermissionUtil";

    /**
     * Calls the framework method directly, which exists only from API 23;
     * checkSelfPermissionCompat below works on any API level.
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkSelfPermissionCompat(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when nothing needs requesting, and false after it has sent a request, whose
     * result arrives later in the activity's onRequestPermissionsResult under reqCode. Below API
     * 23, or when the app targets below 23, it returns true without checking anything. Example:
     * storage is granted and audio is not, so the loop removes storage, only RECORD_AUDIO is
     * requested, and the method returns false.
     */
    public static boolean requireRecordPermission(Activity activity, int reqCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            List<String> required_permission = new ArrayList<>();
            required_permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            required_permission.add(Manifest.permission.RECORD_AUDIO);

            // Removing through the iterator keeps the loop valid while the list shrinks.
            for (ListIterator<String> iter = required_permission.listIterator(); iter.hasNext(); ) {
                String s = iter.next();
                if (checkSelfPermissionCompat(activity, s)) {
                    iter.remove();
                }
            }
            if (required_permission.size() > 0) {
                activity.requestPermissions(required_permission.toArray(new String[required_permission.size()]), reqCode);
                return false;
            }
        }
        return true;
    }

    /**
     * 检查存储权限是否已经授予
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkStoragePermissionGranted(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查相机权限是否已经授予
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkCameraPermissionGranted(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查读取应用列表权限是否已经授予
     */
    public static boolean checkReadAppPermissionGranted(Context context) {
        return ActivityCompat.checkSelfPermission(context, PermissionUtil.PERMISSION_GET_INSTALLED_APPS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查是否需要向用户解释存储权限的用途
     */
    public static boolean checkStoragePermissionRationale(Context context) {
        // context must be an Activity, or the cast throws ClassCastException.
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 检查是否需要向用户解释相机权限的用途
     */
    public static boolean checkCameraPermissionRationale(Context context) {
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA);
    }

    public static class DialogContent{
        public String title;
        public String permissionTitle;
        public String permissionContent;
        public String permissionKey;
    }

    /**
     * Does nothing unless context is an Activity that is not finishing. Each DialogContent becomes
     * one row with its grant state read at that moment, and the first entry's title becomes the
     * dialog title. When the dialog's checkPermissions callback fires, the runnable runs before
     * the dialog is dismissed. The dialog's getSwitch answer comes from the switcher preference,
     * and a show event is reported after the dialog is displayed.
     */
    public static void showPermissionRequestDialog(Context context, Runnable runnable, DialogContent... contents) {
        final Runnable runnable1 = runnable;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        String switchStatusPermission = SpUtils.getInstance(context, "switcher")
                .getString("switcher", "false");
        // Boolean.valueOf gives true only for the text true in any letter case, so the default
        // false and any other stored text both give false.
        final boolean switch_status_permission = Boolean.valueOf(switchStatusPermission).booleanValue();
        List<PermissionBean> beanList = new ArrayList<>();
        for (DialogContent content : contents){
            PermissionBean bean = new PermissionBean();
            bean.name = content.permissionTitle;
            bean.content = content.permissionContent;
            bean.key = content.permissionKey;
            bean.grant = checkSelfPermissionCompat(context,content.permissionKey);
            beanList.add(bean);
        }

        FirstPermissionDialog dialog = new FirstPermissionDialog(context,beanList,null);
        dialog.setPermissionActionView(new FirstPermissionDialog.PermissionActionView() {
            @Override
            public boolean getSwitch() {
                return switch_status_permission;
            }

            @Override
            public void checkPermissions(List<PermissionBean> extraPermissionList) {
                if (runnable1 != null){
                    runnable1.run();
                }
                dialog.dismiss();
            }
        });

        if (contents != null && contents.length>0) {
            dialog.setTitle(contents[0].title);
        }

        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("dialog_type", "弹窗");
        map.put("dialog_name", "权限申请弹窗");
        BiAction.reportDialogShow(map);
    }


    /**
     * Not a platform permission name; PermissionAdapter matches it to show the notification icon.
     */
    public static final String NOTIFICATION_PERMISSION = "NOTIFICATION_PERMISSION";
    public static final String PERMISSION_GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";
    /**
     * True only when the installed-apps permission is declared on the device, its owning package
     * is a system app, and its base protection level (the low four bits) equals 1, the dangerous
     * level that needs a runtime grant. An undeclared permission or a missing owner package raises
     * NameNotFoundException, which gives false.
     */
    public static boolean systemHasReadAppPermission(Context context) {
        try {
            PermissionInfo permissionInfo = context.getPackageManager().getPermissionInfo(PERMISSION_GET_INSTALLED_APPS, 0);
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(permissionInfo.packageName, 0);
            boolean isSys = applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            boolean l = permissionInfo != null && ((permissionInfo.protectionLevel & 0xf) == 1);
            return isSys && l;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 当前是否能读取安装包列表
     */
    public static boolean canReadAppList(Context context) {
        // When the device does not guard the list behind this permission, reading is treated as
        // allowed; otherwise it depends on the grant. So the result is always the opposite of
        // needRequestReadAppPermission.
        if (!systemHasReadAppPermission(context)) {
            return true;
        }
        return systemHasReadAppPermission(context) && checkReadAppPermissionGranted(context);
    }

    /**
     * 当前是否需要请求读取安装列表权限
     */
    public static boolean needRequestReadAppPermission(Context context) {
        return systemHasReadAppPermission(context) && !checkReadAppPermissionGranted(context);
    }

    public static void toSystemPermissionsSetting(Context context) {
        try {
            // Opens this app's details page in system settings, where the user can change
            // permissions. Any failure to start it, such as no activity handling the intent, shows
            // a toast instead.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(context, R.string.to_permission_fail);
        }
    }

    public interface OnRequestStoragePermissionListener {
        public void requestNeededPermissions(boolean hasStateReadPermission);
    }

    public interface OnRequestCameraPermissionListener {
        public void requestCameraPermission();
    }
}
