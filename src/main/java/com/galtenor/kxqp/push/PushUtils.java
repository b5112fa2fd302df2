/*
 * Maps the device manufacturer to push settings: a normalised brand string, the PushControl
 * subclass name, a topic, and the manifest components to switch on. getManufacturer lowercases
 * Build.MANUFACTURER and folds two aliases onto other brands, and the other lookups compare
 * case-insensitively. enableComponentsOnce pairs the component table with PushEnabledStore, so
 * each brand's components are enabled once until that preference is cleared. The singleton is a
 * lazily created static without synchronisation.
 */
package com.galtenor.kxqp.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PushUtils {

    public static PushUtils instance;

    public static PushUtils getInstance() {
        if (instance == null) {
            instance = new PushUtils();
        }
        return instance;
    }

    /**
     * DONT_KILL_APP keeps the running process alive while the component state changes. Errors such
     * as an unknown component name are printed and skipped, so the rest of the list still runs.
     */
    public void enableComponent(Context context, ComponentName componentName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The brand flag is stored only after the loop, and enableComponent swallows per-component
     * errors, so the brand is marked done even if some components failed.
     */
    public void enableComponentsOnce(Context context, String manufacturer) {
        String[] components = getComponentsForBrand(manufacturer);
        if (components == null || components.length <= 0) {
            return;
        }
        PushEnabledStore store = PushEnabledStore.getInstance(context);
        if (!store.isEnabled(manufacturer)) {
            String packageName = context.getPackageName();
            for (String componentName : components) {
                ComponentName name = new ComponentName(packageName, componentName);
                enableComponent(context, name);
            }
            store.setEnabled(manufacturer);
        }
    }

    /**
     * Every branch assigns a fresh array, so the result is never null. A brand that matches
     * nothing, including null or "", falls through to the last list.
     */
    public String[] getComponentsForBrand(String manufacturer) {
        String[] components = null;
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            components = new String[]{
                    "com.xiaomi.push.service.XMPushService",
                    "com.xiaomi.push.service.XMJobService",
                    "com.xiaomi.mipush.sdk.PushMessageHandler",
                    "com.xiaomi.mipush.sdk.MessageHandleService",
                    "com.xiaomi.push.service.receivers.NetworkStatusReceiver",
                    "com.xiaomi.push.service.receivers.PingReceiver",
                    "com.galtenor.kxqp.push.xiaomi.MyPushMessageReceiver",
                    "com.xiaomi.mipush.sdk.NotificationClickedActivity"};
        } else if ("oppo".equalsIgnoreCase(manufacturer)) {
            components = new String[]{
                    "com.galtenor.kxqp.push.oppo.ResolveMessageActivity",
                    "com.heytap.msp.push.service.DataMessageCallbackService",
                    "com.heytap.msp.push.service.CompatibleDataMessageCallbackService"
            };
        } else if ("huawei".equalsIgnoreCase(manufacturer)) {
            components = new String[]{
                    "com.huawei.hms.activity.BridgeActivity",
                    "com.galtenor.kxqp.push.huawei.HuaweiPushService",
                    "com.galtenor.kxqp.push.huawei.ResolveMessageActivity"};
        } else if ("meizu".equalsIgnoreCase(manufacturer)) {
            components = new String[]{
                    "com.meizu.cloud.pushsdk.NotificationService",
                    "com.meizu.cloud.pushsdk.SystemReceiver",
                    "com.galtenor.kxqp.push.meizu.MyPushMessageReceiver",
                    "com.meizu.cloud.pushsdk.MzPushSystemReceiver"};
        } else if ("vivo".equalsIgnoreCase(manufacturer)) {
            components = new String[]{
                    "com.galtenor.kxqp.push.vivo.MyMessageReceiverImpl",
                    "com.galtenor.kxqp.push.vivo.ResolveMessageActivity"
            };
        } else {
            // The default list reuses five of the eight names from the first branch.
            components = new String[]{
                    "com.xiaomi.mipush.sdk.MessageHandleService",
                    "com.xiaomi.push.service.receivers.NetworkStatusReceiver",
                    "com.xiaomi.push.service.receivers.PingReceiver",
                    "com.galtenor.kxqp.push.xiaomi.MyPushMessageReceiver",
                    "com.xiaomi.mipush.sdk.NotificationClickedActivity"
            };
        }
        return components;
    }

    /**
     * Only these three brands count as supported. getPushControlClassName knows two more, and
     * getPushTopic maps those two to "".
     */
    public static final String[] SUPPORTED_BRANDS = new String[]{"meizu", "oppo", "vivo"};
    public final String tag = "PushUtils";
    public final String prefix = "push";

    /**
     * The reported name is lowercased first, then the two alias names are replaced by the brand
     * whose tables they share. If reading or lowering fails, "" is returned, which matches no
     * brand.
     */
    public String getManufacturer() {
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER.toLowerCase();
            if ("oneplus".equalsIgnoreCase(manufacturer)) {
                manufacturer = "oppo";
            } else if ("honor".equalsIgnoreCase(manufacturer)) {
                manufacturer = "huawei";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manufacturer;
    }

    /**
     * 通过不同的pushControl实现来区分不同的平台
     * 注意包名！！！
     */
    public String getDevicePushControlClass() {
        String manufacturer = getManufacturer();
        return getPushControlClassName(manufacturer);
    }

    /**
     * Unknown brands yield "", which PushControlLoader treats as nothing to load.
     */
    public String getPushControlClassName(String manufacturer) {
        String className = "";
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            className = "com.galtenor.kxqp.push.xiaomi.MiPushControl";
        } else if ("oppo".equalsIgnoreCase(manufacturer)) {
            className = "com.galtenor.kxqp.push.oppo.OPPOPushControl";
        } else if ("huawei".equalsIgnoreCase(manufacturer)) {
            className = "com.galtenor.kxqp.push.huawei.HuaweiPushControl";
        } else if ("meizu".equalsIgnoreCase(manufacturer)) {
            className = "com.galtenor.kxqp.push.meizu.MeizuPushControl";
        } else if ("vivo".equalsIgnoreCase(manufacturer)) {
            className = "com.galtenor.kxqp.push.vivo.VivoPushControl";
        }
        return className;
    }

    /**
     * For a supported brand b the topic is "push" + b exactly as passed in. The check ignores case
     * but the concatenation keeps it, so an upper-case argument passes the check yet yields an
     * upper-case suffix.
     */
    public String getPushTopic(String manufacturer) {
        return isSupportedBrand(manufacturer) ? prefix + manufacturer : "";
    }

    /**
     * Linear case-insensitive scan of SUPPORTED_BRANDS; a null argument matches nothing because
     * equalsIgnoreCase(null) returns false.
     */
    public boolean isSupportedBrand(String manufacturer) {
        for (String supportedBrand : SUPPORTED_BRANDS) {
            if (supportedBrand.equalsIgnoreCase(manufacturer)) {
                return true;
            }
        }
        return false;
    }
}
