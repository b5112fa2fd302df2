/*
 * Owns a background HandlerThread that is started in the constructor, and mWorkHandler posts onto
 * its looper. onDestroy quits that looper, which ends the thread, and after that the handler does
 * not deliver newly posted work.
 */
package com.galtenor.user.account.presenters.entrance;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.galtenor.user.account.ContractUser;

public class PresenterActivityLogin implements ContractUser.IPresenterActivityLogin, ui.base.BasePresenter {
    private static final String TAG = "PresenterActivityLogin";

    private Handler mWorkHandler;

    public PresenterActivityLogin() {
        // Background priority lowers this thread's scheduling weight compared with UI work.
        HandlerThread handlerThread = new HandlerThread("PresenterActivityLogin",Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        mWorkHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroy() {
        // 退出工作线程的Handler
        mWorkHandler.getLooper().quit();
    }
}
