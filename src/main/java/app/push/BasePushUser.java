package app.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.control.PushUser;
import com.galtenor.kxqp.push.bean.PushBean;

import java.io.Serializable;

/**
 * The app's push user: besides the push module's own actions it takes the push-registration
 * reports (package + ".action.report_push_info", extra "pushInfo"), at most one each 8 hours
 * after the last accepted one.
 */
public abstract class BasePushUser extends PushUser {
    public static final String ACTION_REPORT_PUSH_INFO = ".action.report_push_info";
    public static final String SP_PUSH_CONFIG = "push_config";
    public static final String KEY_LAST_TIME_REPORT_PUSH_INFO = "last_time_report_push_info";
    private static final long REPORT_INTERVAL = 8 * 60 * 60 * 1000L;

    public abstract void reportPushBean(PushBean bean);

    @Override
    public boolean handle(Intent intent, String action) {
        if (super.handle(intent, action)) {
            return true;
        }
        if (TextUtils.isEmpty(action)) {
            action = intent.getAction();
        }
        if (!(mContext.getPackageName() + ACTION_REPORT_PUSH_INFO).equals(action)) {
            return false;
        }
        long last = mContext.getSharedPreferences(SP_PUSH_CONFIG, Context.MODE_PRIVATE)
                .getLong(KEY_LAST_TIME_REPORT_PUSH_INFO, 0);
        if (last == 0 || System.currentTimeMillis() - last >= REPORT_INTERVAL) {
            Serializable pushInfo = intent.getSerializableExtra("pushInfo");
            if (pushInfo instanceof PushBean) {
                reportPushBean((PushBean) pushInfo);
            }
        }
        return true;
    }
}
