/*
 * Package-private update callback that compares the pushed version code with the installed version
 * and returns early when the installed one is current or newer. simulateClick always returns
 * false.
 */
package com.galtenor.kxqp.push.notification;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.airpush.bean.UpdateBean;
import com.galtenor.kxqp.util.info.DualaidApkInfo;

class UpdateCallBack extends com.android.airpush.hanlde.callBack.UpdateCallBack{

    private static final String TAG = "UpdateCallBack";

    public UpdateCallBack(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void handle(UpdateBean bean, UpdateBean.DataBean child) {
        bean.getIndex_();
        // Integer.parseInt needs a decimal string: "42" gives 42, while null or "4.2" throws
        // NumberFormatException out of handle.
        int serverVersion = Integer.parseInt(child.getVerCode());
        int currentVersion = DualaidApkInfo.getApkVersion(mContext);
        // Example: with 42 installed, a server code of 42 takes the early return, and 43 runs on
        // to the end of the method.
        if(currentVersion >= serverVersion) {
            Log.d(TAG,"now is the lastest verison");
            return;
        }
    }

    @Override
    public boolean simulateClick(UpdateBean bean, UpdateBean.DataBean child) {
        return false;
    }


}
