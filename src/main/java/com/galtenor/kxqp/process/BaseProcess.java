/*
 * Gives each Android process its own lifecycle handler. getCurrentProcess reads the process name
 * from /proc and returns the MainProcess singleton when that name equals the package name. For any
 * other name it returns a plain anonymous BaseProcess. The base attachBaseContext and onCreate
 * both initialise logging. attachBaseContext also starts statistics setup on a background pool,
 * but only once the privacy flag has been stored.
 */
package com.galtenor.kxqp.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.statistics.StaticLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Describe : 进程基类
 */
public class BaseProcess {
    protected Application mApplication;
    /**
     * For the main process this equals the package name, since getCurrentProcess only picks
     * MainProcess on that match.
     */
    protected final String processName;


    public BaseProcess(Application application, String currentProcessName) {
        this.mApplication = application;
        processName = currentProcessName;
    }

    public void attachBaseContext(Context baseContext) {
        //新进程，都要初始化日志
        LogUtil.init();

        //用户同意隐私协议后才可进行初始化
        boolean isPrivacyAgreed = SpUtils.getInstance(baseContext, "SP_HELLO")
                .getBoolean("KEY_SERVICE_PROTOCOL", false);
        // The flag defaults to false, so a first launch before consent skips statistics. The check
        // runs again on each attach.
        if (isPrivacyAgreed) {
            // Statistics setup runs on ThreadPool.statistic, so attachBaseContext returns without
            // waiting for it.
            ThreadPool.statistic(() -> {
                //初始化统计
                StaticLoader.initStatics(baseContext);
            });
        }
    }

    public void onCreate(Context baseContext) {
        //新进程，都要初始化日志
        LogUtil.init();
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onTerminate() {

    }


    public static String getCurrentProcessName() {
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            // cmdline ends in NUL bytes, which trim() strips because they are below ' '. If
            // readLine returns null, the resulting NullPointerException is caught and null is
            // returned.
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the name cannot be read or is empty. For example, "com.example" matches
     * package "com.example" and gets the singleton, while "com.example:push" does not.
     */
    public static BaseProcess getCurrentProcess(Application application, Context baseContext) {
        String currentProcessName = BaseProcess.getCurrentProcessName();
        if (TextUtils.isEmpty(currentProcessName)) {
            return null;
        }

        BaseProcess process;
        //主进程。主进程的进程名就是包名
        if (currentProcessName.equals(baseContext.getPackageName())) {
            process = MainProcess.getInstance(application, currentProcessName);
        } else {
            // The anonymous subclass adds no overrides, so non-main processes get only the base
            // behaviour, with a new instance on every call.
            process = new BaseProcess(application, currentProcessName) {

            };
        }

        return process;
    }
}
