/*
 * Extends the parent MD5 check. Before checking, it broadcasts the package name taken from the
 * download's JSON extra. It then runs the parent check and, if that fails, passes the file to
 * FileUtil.decodeApk and checks once more.
 */
package com.galtenor.kxqp.download.check;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galtenor.kxqp.download.handle.GameDecorate;
import com.galtenor.kxqp.network.multi.down.model.DownBean;
import com.galtenor.kxqp.util.FileUtil;

import org.json.JSONObject;

/**
 * Md5校验，校验前发送广播，校验失败时处理文件后再校验一次
 */
public class Md5Check extends com.galtenor.kxqp.network.multi.down.check.Md5Check {

    private static final String TAG = "Md5Check";
    Context context;

    public Md5Check(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean check(DownBean bean, String filePath) {
        try {
            Intent accept = new Intent(GameDecorate.getWholeAction(context, ".act.check.md5"));
            JSONObject object = new JSONObject(bean.mDownInfo.extra);
            String pkg = object.optString("pkg");
            accept.putExtra("pkg", pkg);
            context.sendBroadcast(accept);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean ok = super.check(bean, filePath);
        // 如果不ok，处理文件后重新校验
        if (!ok) {
            FileUtil.decodeApk(filePath);
            Log.d(TAG, "check: Md5Check " + bean + "\t" + filePath);
            // The second result is final; there is no third attempt.
            ok = super.check(bean, filePath);
        }
        return ok;
    }
}
