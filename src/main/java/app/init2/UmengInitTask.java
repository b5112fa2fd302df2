/*
 * Runs the full Umeng init for a phone device, with the shared app key and the channel string
 * built below.
 */
package app.init2;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import app.info.ApkInfo;
import log.Logger;

public class UmengInitTask extends BaseInitTask {
    /**
     * Shared with Init3rdSdkTask's preInit. Both calls send whatever value this holds when they
     * run.
     */
    public static String umengAppKey = "";

    public UmengInitTask(Context context) {
        super(context, 1);
    }

    /**
     * Joins main and sub channel with a hyphen. For example, "a" and "b" give "a-b".
     * Init3rdSdkTask's preInit uses the same string, so both calls report one channel.
     */
    public static String buildUmengChannel(Context context) {
        return ApkInfo.getMainChannel(context) + "-" + ApkInfo.getSubChannel(context);
    }

    @Override
    public void run() {
        Logger.d("InitTask", "UMInitTask");
        String channel = buildUmengChannel(context);
        UMConfigure.init(context, umengAppKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
