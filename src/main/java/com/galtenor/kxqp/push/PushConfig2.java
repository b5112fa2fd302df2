/*
 * Picks the push backend for the phone and prepares its Android components. getVendorName reads
 * the manufacturer and folds oneplus into oppo and honor into huawei. The resulting name keys
 * getPushControlClassName, getPushPrefix and getVendorComponents, which all match it without
 * regard to case. enableVendorComponents then turns on the listed components of this app once per
 * vendor, using a PushComponentRecord built from the context to remember which vendors are done.
 */
package com.galtenor.kxqp.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 推送SDK的相关信息
 */
public class PushConfig2 {
    /**
     * 厂商数组。
     */
    public final static String[] SUPPORTED_VENDORS = {"meizu", "oppo", "vivo"};

    private final String TAG = "PushUtils";

    /**
     * Created on the first getInstance call and returned again on every later call.
     */
    private static PushConfig2 instance;

    private final String prefix = "push";


    private PushConfig2() {

    }

    public static PushConfig2 getInstance() {
        if (instance == null) {
            instance = new PushConfig2();
        }
        return instance;
    }

    /**
     * Returns "push" followed by the vendor exactly as passed, so "oppo" gives "pushoppo" and
     * "OPPO" gives "pushOPPO"; any vendor outside SUPPORTED_VENDORS, such as "xiaomi", gives "".
     */
    public String getPushPrefix(String vendor) {
        if (isSupportedVendor(vendor)) {
            return prefix + vendor;
        }
        return "";
    }

    /**
     * 获取当前手机推送的控制器类
     */
    public String getPushControlClassName() {
        return getPushControlClassName(getVendorName());
    }

    /**
     * 获取 vendor 推送的控制器类
     */
    public String getPushControlClassName(String vendor) {
        // An unknown, empty or null vendor falls through every branch and yields "", which callers
        // must treat as having no control class.
        if ("xiaomi".equalsIgnoreCase(vendor)) {
            return "com.galtenor.kxqp.push.xiaomi.MiPushControl";
        } else if ("oppo".equalsIgnoreCase(vendor)) {
            return "com.galtenor.kxqp.push.oppo.OPPOPushControl";
        } else if ("huawei".equalsIgnoreCase(vendor)) {
            return "com.galtenor.kxqp.push.huawei.HuaweiPushControl";
        } else if ("meizu".equalsIgnoreCase(vendor)) {
            return "com.galtenor.kxqp.push.meizu.MeizuPushControl";
        } else if ("vivo".equalsIgnoreCase(vendor)) {
            return "com.galtenor.kxqp.push.vivo.VivoPushControl";
        }
        return "";
    }

    /**
     * 判断 vendor 是否为支持的厂商
     */
    public boolean isSupportedVendor(String vendor) {
        // equalsIgnoreCase returns false for null, so a null vendor is reported as unsupported.
        for (String v : SUPPORTED_VENDORS) {
            if (v.equalsIgnoreCase(vendor)) {
                return true;
            }
        }
        return false;
    }
    /**
     * 获取当前手机的厂商，不考虑当前推送sdk是否支持
     * 映射关系： oneplus->oppo honor->huawei
     */
    public String getVendorName() {
        String vendor = "";
        try {
            // Lowercasing first makes the result lowercase; if MANUFACTURER is null the exception
            // is caught and "" is returned.
            vendor = Build.MANUFACTURER.toLowerCase();
            if ("oneplus".equalsIgnoreCase(vendor)) {
                vendor = "oppo";
            } else if ("honor".equalsIgnoreCase(vendor)) {
                vendor = "huawei";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vendor;
    }

    /**
     * 获取 vendor 需要启用的组件
     * @param vendor 参考 SUPPORTED_VENDORS
     */
    public String[] getVendorComponents(String vendor) {
        // Any vendor not matched here, including "" or null, gets the final list, which is the
        // xiaomi list without XMPushService, XMJobService and PushMessageHandler.
        if ("xiaomi".equalsIgnoreCase(vendor)) {
            return new String[]{
                    "com.xiaomi.push.service.XMPushService",
                    "com.xiaomi.push.service.XMJobService",
                    "com.xiaomi.mipush.sdk.PushMessageHandler",
                    "com.xiaomi.mipush.sdk.MessageHandleService",
                    "com.xiaomi.push.service.receivers.NetworkStatusReceiver",
                    "com.xiaomi.push.service.receivers.PingReceiver",

                    "com.galtenor.kxqp.push.xiaomi.MyPushMessageReceiver",
                    "com.xiaomi.mipush.sdk.NotificationClickedActivity"
            };
        } else if ("oppo".equalsIgnoreCase(vendor)) {
            return new String[]{
                    "com.galtenor.kxqp.push.oppo.ResolveMessageActivity",
                    "com.heytap.msp.push.service.DataMessageCallbackService",
                    "com.heytap.msp.push.service.CompatibleDataMessageCallbackService"
            };
        } else if ("huawei".equalsIgnoreCase(vendor)) {
            return new String[] {
                    "com.huawei.hms.activity.BridgeActivity",
                    "com.galtenor.kxqp.push.huawei.HuaweiPushService",
                    "com.galtenor.kxqp.push.huawei.ResolveMessageActivity"
            };
        } else if ("meizu".equalsIgnoreCase(vendor)) {
            return new String[] {
                    "com.meizu.cloud.pushsdk.NotificationService",
                    "com.meizu.cloud.pushsdk.SystemReceiver",
                    "com.galtenor.kxqp.push.meizu.MyPushMessageReceiver",
                    "com.meizu.cloud.pushsdk.MzPushSystemReceiver"
            };
        } else if ("vivo".equalsIgnoreCase(vendor)) {
            return new String[] {
                    "com.galtenor.kxqp.push.vivo.MyMessageReceiverImpl",
                    "com.galtenor.kxqp.push.vivo.ResolveMessageActivity"
            };
        } else {
            // default == xiaomi
            return new String[]{
                    "com.xiaomi.mipush.sdk.MessageHandleService",
                    "com.xiaomi.push.service.receivers.NetworkStatusReceiver",
                    "com.xiaomi.push.service.receivers.PingReceiver",

                    "com.galtenor.kxqp.push.xiaomi.MyPushMessageReceiver",
                    "com.xiaomi.mipush.sdk.NotificationClickedActivity"
            };
        }
    }

    /**
     * 通过 PackageManager.setComponentEnabledSetting() 启用厂商的 Activity/Service/Receiver，每个厂商只执行一次
     */
    public void enableVendorComponents(Context context, String vendor) {
        String[] components = getVendorComponents(vendor);
        // Returning here happens before the record is read, so nothing is marked for this vendor.
        if (components == null || components.length <= 0) {
            return;
        }
        PushComponentRecord record = PushComponentRecord.from(context);
        // A vendor already marked is skipped, so repeated calls do no PackageManager work for it.
        if (record.isRecorded(vendor)) {
            return;
        }
        String packageName = context.getPackageName();
        for (String component : components) {
            setComponentEnabled(context, new ComponentName(packageName, component));
        }
        // Marking comes after the loop, and setComponentEnabled swallows its own failures, so the
        // vendor is marked even if some components could not be enabled, and they are not tried
        // again.
        record.markRecorded(vendor);
    }

    public void setComponentEnabled(Context context, ComponentName componentName) {
        PackageManager pm = context.getPackageManager();
        try {
            // DONT_KILL_APP keeps the running process alive while the state changes; errors, such
            // as a name that is not a component of this package, are printed and ignored.
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
