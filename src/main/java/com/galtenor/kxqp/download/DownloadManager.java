/*
 * Provides the process-wide download manager, built once with double-checked locking. Before it is
 * published, it is given the RootDecorate handler chain and an Md5Check registered under that
 * check's method key. The instance is assigned to the volatile field only after this setup, so
 * other threads never see a half-configured manager. The context from the first call is the one
 * kept.
 */
package com.galtenor.kxqp.download;

import android.content.Context;

import com.galtenor.kxqp.download.check.Md5Check;
import com.galtenor.kxqp.network.multi.down.DownManager;

/**
 * 下载管理单例，注册处理中心和Md5校验
 */
public class DownloadManager extends DownManager {

    public static final int STATE_CHECK_OBB = 5;

    public static final int STATE_WAIT_INSTALL = 6;

    public static final int STATE_WAIT_DOWNLOAD = 7;

    public static final int STATE_CHECK_MD5 = 8;

    private static volatile DownManager instance;

    public static Object synObject = new Object();

    protected DownloadManager(Context context) {
        super(context);
    }

    public static DownManager getInstance(Context context) {
        if (instance == null) {
            synchronized (synObject) {
                if (instance == null) {
                    DownManager manager = new DownloadManager(context) ;
                    // 设置处理中心
                    manager.setRootDecorate(new RootDecorate(context, manager)) ;
                    // 设置Md5校验
                    Md5Check md5Check = new Md5Check(context);
                    manager.getCheckFileMap().put(md5Check.method(), md5Check);
                    instance = manager;
                }
            }
        }
        return instance;
    }
}
