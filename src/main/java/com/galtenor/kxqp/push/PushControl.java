/*
 * Base for per-brand push clients: subclasses supply register, alias, topic and unregister, while
 * shared helpers turn push data into intents aimed back at the app's own package. init simply
 * delegates to registerPush. mRegisteredFlag is only ever set true, by setHasRegistered, and is
 * left for subclasses to read. Each helper builds its action string from the runtime package name,
 * so it follows whatever package the app is installed under.
 */
package com.galtenor.kxqp.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.push.bean.PushBean;

public abstract class PushControl {

    private static final String TAG = "PushControl";

    protected boolean mRegisteredFlag;

    public abstract void registerPush(Context context);

    public abstract void setAlias(Context context, String alias);

    public abstract void setTopic(Context context, String topic);

    public abstract void unRegisterPush(Context context);

    /**
     * 初始化入口
     */
    public void init(Context context) {
        registerPush(context);
    }

    /**
     * Sends the bean to a service component named by a fixed class string within this package. A
     * null context or bean returns without sending anything. Any exception from startService is
     * printed and dropped, so callers get no failure signal.
     */
    public void reportPushInfo(Context context, PushBean pushBean) {
        if (context == null || pushBean == null) {
            return;
        }
        String pkgName = context.getPackageName();
        Intent intent = new Intent(pkgName + ".action.report_push_info");
        intent.setComponent(new ComponentName(pkgName, "com.galtenor.kxqp.SmtServService"));
        intent.setPackage(pkgName);
        intent.putExtra("pushInfo", pushBean);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from resolvePushMessage only in the inner "action" extra and in rejecting an empty
     * json. Both go through the same teleport activity action, so one receiver can branch on that
     * extra.
     */
    public void resolveMessageArrived(Context context, String json) {
        if (context == null || TextUtils.isEmpty(json)) {
            return;
        }
        String pkgName = context.getPackageName();
        Intent intent = new Intent(pkgName + ".action.push_teleport_activity");
        intent.putExtra("action", ".action.push_message_arrived");
        intent.setPackage(pkgName);
        intent.putExtra("messageJson", json);
        // 由于接收方并不是在Activity环境下，所以说我们要设置FLAG_ACTIVITY_NEW_TASK这个标记位
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike resolveMessageArrived, a null or empty json is still forwarded under messageJson.
     */
    public void resolvePushMessage(Context context, String json) {
        if (context == null) {
            return;
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent(packageName + ".action.push_teleport_activity");
        intent.putExtra("action", ".action.resolve_push_message");
        intent.setPackage(packageName);
        intent.putExtra("messageJson", json);
        //由于接收方并不是在Activity环境下，所以说我们要设置FLAG_ACTIVITY_NEW_TASK这个标记位
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 继承此类需要提供一个单例模式的getInstance静态方法
     *
     * 提供给外部调用时，保持注册成功标志一致性
     */
    public void setHasRegistered() {
        // One-way flag: nothing in this class clears it again.
        mRegisteredFlag = true;
    }
}
