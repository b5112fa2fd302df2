/*
 * Gatekeeper for push setup: each public path checks isPushEnabled and the brand check first, then
 * uses PushUtils for names and PushControlLoader for the control. Because isPushEnabled returns
 * false, initPush and connectIfHuawei do nothing and setContext returns false before any setup
 * runs.
 */
package com.galtenor.kxqp.push;

import android.content.Context;

import com.open.netacc.App;

import pushsetup.PushSetup;

public class PushManager {

    public static final PushManager INSTANCE = new PushManager();

    /**
     * @return false 表示关闭推送
     */
    public boolean isPushEnabled() {
        return false;
    }

    /**
     * 查询品牌是否在支持列表中，但目前总是返回 false
     */
    public static boolean isSupportedBrand(String manufacturer) {
        PushUtils.getInstance().isSupportedBrand(manufacturer);
        return false;
    }

    public void connectIfHuawei(Context context) {
        // The manufacturer has already been normalised by getManufacturer, so aliases folded onto
        // this brand match here too.
        if (isPushEnabled() && "huawei".equalsIgnoreCase(PushUtils.getInstance().getManufacturer())) {
            try {
                PushControlLoader.connectHmsAgent(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The control is cached by getPushControl first; PushControlLoader.init then reuses it instead
     * of resolving it again.
     */
    public void initPush(Context context) {
        if (!isPushEnabled() || !isSupportedBrand(PushUtils.getInstance().getManufacturer())) {
            return;
        }
        PushControl control = PushControlLoader.getPushControl(context);
        if (control != null) {
            PushControlLoader.init(context);
        }
    }

    public boolean setContextForDevice(Context context) {
        return setContext(context, PushUtils.getInstance().getManufacturer());
    }

    /**
     * When both checks pass, the PushSetup builder gets the brand's topic and control class name
     * before the control is loaded. Components are enabled only if a control was created, yet true
     * is returned either way.
     */
    public boolean setContext(Context context, String manufacturer) {
        if (!isPushEnabled()) {
            return false;
        }
        final PushUtils pu = PushUtils.getInstance();
        if (!isSupportedBrand(manufacturer)) {
            return false;
        }
        setupPushApp(context, pu.getPushTopic(manufacturer), pu.getPushControlClassName(manufacturer));
        PushControl control = PushControlLoader.getPushControl(context);
        if (control != null) {
            pu.enableComponentsOnce(context, manufacturer);
        }
        return true;
    }

    /**
     * Passes App's class name along with the context to the PushSetup builder; apply carries out
     * the setup.
     */
    public void setupPushApp(Context context, String topic, String pushControlClassName) {
        new PushSetup.Builder(topic, pushControlClassName)
                .setAppClassName(App.class.getName())
                .setContext(context)
                .apply();
    }

}
