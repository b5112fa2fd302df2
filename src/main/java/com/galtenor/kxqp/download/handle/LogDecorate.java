/*
 * Download decorator that passes each lifecycle callback to its superclass first. For
 * don't-download, resume, pause, error and completion it then writes a debug log line under the
 * tag given at construction, while progress and write-to-local callbacks are passed on without
 * logging. getType reports the type passed in, so a wrapping decorator can give it its own type.
 */
package com.galtenor.kxqp.download.handle;

import android.util.Log;

import com.galtenor.kxqp.network.multi.down.DownManager;
import com.galtenor.kxqp.network.multi.down.model.DownBean;
import com.galtenor.kxqp.network.multi.down.model.DownDecorate;
import com.galtenor.kxqp.network.multi.down.model.DownInfo;

public class LogDecorate extends DownDecorate {
    public static final boolean DEBUG = false;
    String type = DownInfo.TYPE_DEFAULT;
    String TAG = "LogDecorate";

    /**
     * Both arguments replace the field defaults; ObbDecorate passes its own tag and its "obb"
     * type.
     */
    public LogDecorate(String TAG, String type) {
        this.type = type;
        this.TAG = TAG;
    }

    @Override
    public void whenDontDownLoad(DownBean downBean, DownBean newBean) {
        super.whenDontDownLoad(downBean, newBean);
        Log.d(TAG, "whenDontDownLoad: " + downBean + "\t" + newBean);
    }

    @Override
    protected String getType() {
        return type;
    }

    @Override
    public void goOn(DownBean downBean) {
        super.goOn(downBean);
        Log.d(TAG, "goOn: " + downBean);
    }

    @Override
    public void pause(DownBean downBean) {
        super.pause(downBean);
        Log.d(TAG, "pause: " + downBean);
    }

    @Override
    public void whenError(DownManager manager, DownBean downInfo) {
        super.whenError(manager, downInfo);
        Log.d(TAG, "whenError: " + downInfo);
    }

    @Override
    public void notifyProgressChange(DownBean downInfo, long len) {
        super.notifyProgressChange(downInfo, len);
    }

    @Override
    public void whenWriteToLocal(DownBean downInfo) {
        super.whenWriteToLocal(downInfo);
    }

    @Override
    public void whenDownLoadCompleted(DownBean downInfo) {
        super.whenDownLoadCompleted(downInfo);
        Log.d(TAG, "whenDownLoadCompleted: " + downInfo);
    }
}
