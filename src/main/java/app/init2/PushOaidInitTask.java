/*
 * Sets up push, then the device OAID. run enables push only when PushManager accepts the device,
 * then reads the cached OAID. If a cached OAID exists, it is saved at once and a fresh fetch is
 * scheduled 500 ms later. Otherwise the fetch starts immediately. Each fetched value goes through
 * onOaidReceived, which saves it only when it is non-empty and differs from the cached one, so an
 * unchanged OAID is saved once per run.
 */
package app.init2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.push.PushManager;
import com.galtenor.kxqp.support.oaid.OaidUtil;

import app.boot.AppAttributionHelper;
import app.info.ApkInfo;
import app.stats3.BiLoader;

public class PushOaidInitTask extends BaseInitTask{
    public PushOaidInitTask(Context context) {
        super(context, 1);
    }

    /**
     * @param lastOaid 之前拿到的oaid
     * @param context 上下文
     * @param oaid 本次重新拿到的oaid
     */
    private void onOaidReceived(String lastOaid, Context context, String oaid) {
        // Example: with cached "A", a fetched "A" does nothing. A fetched "B" is saved, and on sub
        // channel 10 it is also passed to DataInfo.setOaid2. An empty fetch is ignored.
        boolean empty = TextUtils.isEmpty(oaid);
        new StringBuilder().append("PushAndOaidInitTask oaid : ").append(oaid);
        if(!empty) {
            // 重复的oaid不需要重新保存
            if (!oaid.equals(lastOaid)) {
                saveOaid(context, oaid);
                if(ApkInfo.readSubChannel(context) == 10) {
                    DataInfo.setOaid2(oaid);
                }
            }
        }
    }

    //只是为了延迟执行 使用ThreadPool包装下
    private void deferOaid(Context context, String lastOaid) {
        fetchOaid(context, lastOaid);
    }

    /**
     * lastOaid is captured in the callback so that each value OaidUtil delivers can be compared
     * with the cached one.
     */
    public final void fetchOaid(Context context, String lastOaid) {
        OaidUtil.initSdk(context, oaid-> {
            onOaidReceived(lastOaid, context, oaid);
        });
    }

    /**
     * setContextForDevice decides whether push is enabled. Only then are initPush and the connect
     * call that follows made. An exception from either of those two is logged, and run still goes
     * on to the OAID steps.
     */
    public final void initPush(Context context) {
        //是否启用Push， 可能发生异常
        PushManager shell = PushManager.INSTANCE;
        boolean isEnable = shell.setContextForDevice(context);
        new StringBuilder().append("initPushSdk : ").append(isEnable);
        if (isEnable) {
            try {
                shell.initPush(context);
                shell.connectIfHuawei(context);
            } catch (Exception e) {
                Log.e("InitTask", "initPushSdk failed : "+e.getMessage());
            }
        }
    }

    /**
     * Sets the OAID in DataInfo and as the BI preset parameter acc_user_oaid, then starts the
     * activation upload after both are set.
     */
    public final void saveOaid(Context context, String oaid) {
        DataInfo.setOaid(oaid);
        BiLoader.setUserPresetParam("acc_user_oaid", oaid);
        AppAttributionHelper.Companion.startActivationUpload(context);
    }

    @Override
    public void run() {
        Context context = this.context;
        initPush(context);

        String lastOaid = OaidUtil.getOaid(context);
        new StringBuilder().append("PushAndOaidInitTask lastOaid : ").append(lastOaid);

        // A cached OAID is published immediately rather than after the SDK answers. The delayed
        // fetch then replaces it only if the SDK now reports a different value.
        if(!TextUtils.isEmpty(lastOaid)) {
            saveOaid(context, lastOaid);
            ThreadPool.schedule(() -> deferOaid(context, lastOaid), 500L);
        } else {
            fetchOaid(context, lastOaid);
        }
    }
}
