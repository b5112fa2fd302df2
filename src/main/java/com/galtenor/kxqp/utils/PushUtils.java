/*
 * Decides from the device manufacturer whether a vendor push module applies, and turns off that
 * vendor's push components inside this app. getManufacturer lower-cases Build.MANUFACTURER, and
 * needLoadPush matches it case-insensitively against mPushArray. getEnabledClassNames maps the
 * same vendor to component class names. disabledComponent then disables each of those components
 * through PackageManager and records a per-vendor flag in the push_config SharedPreferences, so
 * the work is done once per vendor. Callers share one instance obtained through getInstance.
 */
package com.galtenor.kxqp.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public class PushUtils {

    public static final String XIAOMI = "xiaomi";
    public static final String OPPO = "oppo";
    public static final String HUAWEI = "huawei";
    public static final String MEIZU = "meizu";

    /**
     * These are the vendors for which needLoadPush returns true; OPPO is declared above but is not
     * in this array, so needLoadPush("oppo") returns false.
     */
    public static final String[] mPushArray = {XIAOMI, MEIZU, HUAWEI};
    private final String TAG = "PushUtils";
    private final String PUSH = "push";
    /**
     * Prefix of the per-vendor flag key in push_config, e.g. "has_enabled_xiaomi"; a missing key
     * reads as true, meaning the components are still enabled.
     */
    private final String KEY_ENABLED = "has_enabled_";

    private static PushUtils mUtils;

    protected PushUtils() {

    }

    /**
     * 获取PushUtils单例
     *
     * @return PushUtils
     */
    public static PushUtils getInstance() {
        if (mUtils == null) {
            mUtils = new PushUtils();
        }
        return mUtils;
    }


    public String getPushJarName() {
        String manufactory = getManufacturer();
        return getPushJarName(manufactory);
    }

    /**
     * 根据厂商的获取推送使用Jar包的名字
     *
     * @param manufactory
     */
    public String getPushJarName(String manufactory) {
        // Any vendor that fails the check, including the empty result of a failed getManufacturer,
        // yields an empty jar name.
        if (!needLoadPush(manufactory)) {
            return "";
        }
        // The vendor string is appended with its case unchanged, e.g. "xiaomi" gives "pushxiaomi",
        // while "Xiaomi" also passes the case-insensitive check and gives "pushXiaomi".
        return PUSH + manufactory;
    }

    /**
     * 根据厂商判断是否需要加载Push插件
     *
     * @param manufactory
     * @return true:需要, false:不需要
     */
    public boolean needLoadPush(String manufactory) {
        for (String name : mPushArray) {
            if (name.equalsIgnoreCase(manufactory)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前的厂商
     *
     * @return 当前厂商的字符串, 都是小写
     */
    public String getManufacturer() {
        String manufactory = "";
        try {
            // Lower-casing lets the result be compared directly with the constants; if this
            // throws, the empty string is returned.
            manufactory = Build.MANUFACTURER.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manufactory;
    }

    /**
     * 获取需要启用的组件的集合
     */
    public String[] getEnabledClassNames(String manufactory) {
        // Stays null for any vendor not matched below, oppo included, and disabledComponent treats
        // null as nothing to disable.
        String[] classnames = null;
        if (XIAOMI.equalsIgnoreCase(manufactory)) {
            classnames = new String[]{
                    "com.xiaomi.push.service.XMPushService",
                    "com.xiaomi.push.service.XMJobService",
                    "com.xiaomi.mipush.sdk.PushMessageHandler",
                    "com.xiaomi.mipush.sdk.MessageHandleService",
                    "com.xiaomi.push.service.receivers.NetworkStatusReceiver",
                    "com.xiaomi.push.service.receivers.PingReceiver",
                    "com.galtenor.kxqp.push.xiaomi.MyPushMessageReceiver"
            };
        } else if (HUAWEI.equalsIgnoreCase(manufactory)) {
            classnames = new String[] {
                    "com.huawei.hms.update.provider.UpdateProvider",
                    "com.huawei.updatesdk.fileprovider.UpdateSdkFileProvider",
                    "com.huawei.android.hms.agent.common.HMSAgentActivity",
                    "com.huawei.hms.activity.BridgeActivity",
                    "com.huawei.updatesdk.service.otaupdate.AppUpdateActivity",
                    "com.huawei.updatesdk.support.pm.PackageInstallerActivity",
                    "com.huawei.hms.support.api.push.PushEventReceiver",
                    "com.huawei.updatesdk.service.deamon.download.DownloadService",
                    "com.galtenor.kxqp.push.huawei.MyPushMessageReceiver",
                    "com.galtenor.kxqp.push.huawei.ResolveMessageActivity"
            };
        }
        else if (MEIZU.equalsIgnoreCase(manufactory)) {
            classnames = new String[]{
                    "com.meizu.cloud.pushsdk.NotificationService",
                    "com.meizu.cloud.pushsdk.SystemReceiver",
                    "com.galtenor.kxqp.push.meizu.MyPushMessageReceiver"
            };
        }
        return classnames;
    }

    /**
     * 禁用组件的方法
     */
    public void disabledComponent(Context context) {
        String manufactory = getManufacturer();
        disabledComponent(context, manufactory);
    }

    /**
     * 禁用组件的方法
     */
    public void disabledComponent(Context context, String manufactory) {
        String[] components = getEnabledClassNames(manufactory);
        // Returns before SharedPreferences is opened when the vendor has no component list.
        if (components == null || components.length <= 0) {
            return;
        }
        // The preferences object is kept in a field of the shared instance and reassigned on every
        // call that gets this far.
        mConfigSp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        // The default of true makes an unrecorded vendor count as enabled, so the first call
        // disables the components; after that the flag is false and later calls skip the loop.
        boolean hasEnabled = mConfigSp.getBoolean(KEY_ENABLED + manufactory, true);
        if (hasEnabled) {
            String packageName = context.getPackageName();
            for (String classname : components) {
                // Each component is resolved inside this app's own package, using the full class
                // name as listed.
                ComponentName name = new ComponentName(packageName, classname);
                // A failure for one component is caught inside the three-argument overload, so the
                // loop goes on and the flag below is still set to false.
                disabledComponent(context, name);
            }
            // commit writes synchronously, so the flag is stored before this method returns.
            mConfigSp.edit().putBoolean(KEY_ENABLED + manufactory, false).commit();
        }
    }

    private static final String SP_FILE = "push_config";

    private SharedPreferences mConfigSp;

    public void disabledComponent(Context context, ComponentName componentName) {
        PackageManager mPackageManager = context.getPackageManager();
        try {
            // DONT_KILL_APP changes the component state without killing the running app; any
            // exception is printed and swallowed so the caller's loop is not interrupted.
            mPackageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
