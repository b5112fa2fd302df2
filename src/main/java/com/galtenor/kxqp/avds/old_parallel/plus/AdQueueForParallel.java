/*
 * Runs one group of parallel ad candidates as a waterfall, offering them to the callback one at a
 * time until one loads or the group runs out. loadAd hands the head of the list to onAdPreList and
 * removes it. The loader reports back through updateAdLoadResult, which posts the result to a
 * private HandlerThread. That thread either records a success as the best ad or calls loadAd for
 * the next candidate. Because the bean list is read from both the caller's thread and the handler
 * thread, it is a synchronized list. initAdList must run before updateAdLoadResult, and the
 * callback must be set before loadAd can make progress.
 */
package com.galtenor.kxqp.avds.old_parallel.plus;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.galtenor.kxqp.avds.callback.IAdCallBackForParallel;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import log.Logger;

/**
 * 控制单个位置的并发广告在某一组展示其中的其中一个
 */
public class AdQueueForParallel<T> {

    private final static String TAG = "AdQueueForParallel";

    /**
     * Once true, loadAd returns at once; only destory sets it.
     */
    private boolean hasDestroy = false;

    private IAdCallBackForParallel iAdCallBackForParallel;
    private Handler managerHandler;
    //存在不同的广告策略，此处存放这个对象的广告策略类型名称
    private String adTypeName;
    /**
     * Message code that carries a loaded or failed bean from updateAdLoadResult to the manager
     * thread.
     */
    private final static int MSG_MANAGER_POST_RESULT = 10000;
    private final static int MSG_MANAGER_POST_NEXT = 10001;

    //本组广告的下标
    private int arrayIndex = -1;
    private String adTag = null;
    /**
     * Set by initAdList; besides appearing in logs, adPosition names the manager thread.
     */
    private int adPosition = -1;
    /**
     * Written on the manager thread when a bean reports LOAD_SUCCESS, and stays null if every
     * candidate fails.
     */
    private ParallelAdBean bestParallelAd = null;

    /**
     * Pending candidates in load order; index 0 is always the next one offered.
     */
    private List<ParallelAdBean> adBeanList = Collections.synchronizedList(new ArrayList<>());

    private String getAdTypeName() {
        return adTypeName;
    }

    public void destory() {
        log("destory: " + this);
        hasDestroy = true;
        if (managerHandler != null) {
            // Pending results are dropped and the thread's looper is stopped, so results reported
            // after this are never handled.
            managerHandler.removeCallbacksAndMessages(null);
            managerHandler.getLooper().quitSafely();
        }
        if (adBeanList != null) {
            adBeanList.clear();
        }
        iAdCallBackForParallel = null;
    }

    public int getArrayIndex() {
        return arrayIndex;
    }

    public ParallelAdBean getBestParallelAd() {
        return bestParallelAd;
    }

    public void initAdList(String tag, int position, int index, List<ParallelAdBean> list) {
        this.adTag = tag;
        this.adPosition = position;
        this.arrayIndex = index;
        // New beans are appended to whatever is still pending; a null or empty list adds nothing.
        if (list != null && !list.isEmpty()) {
            adBeanList.addAll(list);
        }
        new StringBuilder().append("initAdList: adTag = ").append(adTag)
            .append(", adPosition = ").append(adPosition)
            .append(", arrayIndex = ").append(arrayIndex)
            .append(", ").append(adBeanList.size());
        // A repeated call stops the previous manager thread before creating a new one.
        if (managerHandler != null) {
            managerHandler.getLooper().quitSafely();
        }
        HandlerThread handlerThread = new HandlerThread("managerThread_" + adPosition);
        handlerThread.start();
        managerHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_MANAGER_POST_RESULT) {
                    ParallelAdBean bean = (ParallelAdBean) msg.obj;
                    // A success ends the group immediately, even if candidates remain in the list.
                    if (bean.getStatus() == AdStatus.LOAD_SUCCESS) {
                        bestParallelAd = bean;
                        log("本组广告结果: 有广告填充: " + bean);
                        if (iAdCallBackForParallel != null) {
                            try {
                                iAdCallBackForParallel.onAdListOver(String.valueOf(bean.getArrayIndex()));
                                iAdCallBackForParallel.onAdLoadFinish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A failure with nothing left ends the group. For example, with [A, B]
                        // where A fails, B is still pending, so loadAd offers it; if B then fails,
                        // the list is empty and the group ends here.
                        if (adBeanList.isEmpty()) {
                            loge("本组广告结果: 未拉取到广告: ");
                            if (iAdCallBackForParallel != null) {
                                try {
                                    iAdCallBackForParallel.onAdListOver(String.valueOf(bean.getArrayIndex()));
                                    iAdCallBackForParallel.onAdLoadFinish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            //继续加载本组的下一个广告
                            loadAd();
                        }
                    }
                }
            }
        };
    }

    public void loadAd() {
        log("loadAd: hasDestroy = " + hasDestroy);
        if (hasDestroy) {
            return;
        }
        try {
            if (!adBeanList.isEmpty()) {
                // A null head bean makes this call do nothing and leaves the list unchanged.
                ParallelAdBean bean = adBeanList.get(0);
                if (bean != null) {
                    log("loadAd: " + bean);
                    // Without a callback the bean is neither offered nor removed, so a later call
                    // retries the same head.
                    if (iAdCallBackForParallel != null) {
                        List<ParallelAdBean> adBeans = new ArrayList<>();
                        adBeans.add(bean);
                        iAdCallBackForParallel.onAdPreList(String.valueOf(bean.getArrayIndex()), bean.getLevel(), adBeans);
                        // The callback may have destroyed this queue while handling onAdPreList;
                        // in that case the list was already cleared, and nothing is removed.
                        if (!hasDestroy) {
                            if (!adBeanList.isEmpty()) {
                                adBeanList.remove(0);
                            }
                        }
                        // Signals the end of the list as soon as the last candidate is handed out,
                        // before its result arrives. For a one-bean group, onAdListOver can
                        // therefore fire here and again when that bean's failure comes back.
                        if (adBeanList.isEmpty()) {
                            iAdCallBackForParallel.onAdListOver(String.valueOf(bean.getArrayIndex()));
                        }
                    }
                }
            } else {
                if (iAdCallBackForParallel != null) {
                    // For an empty group this reports the queue's own arrayIndex, which is -1 if
                    // initAdList never ran.
                    iAdCallBackForParallel.onAdListOver(String.valueOf(arrayIndex));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void log(String msg) {
        // Debug-only; loge below logs whatever the value of Logger.isDebug.
        if (Logger.isDebug) {
            Logger.d(TAG + "-" + getAdTypeName() + "-" + adTag + "-" + arrayIndex, msg);
        }
    }

    public void loge(String msg) {
        Logger.e(TAG + "-" + getAdTypeName() + "-" + adTag + "-" + arrayIndex, msg);
    }

    public void setAdTypeName(String adTypeName) {
        this.adTypeName = adTypeName;
    }

    public void setIAdCallBackForParallel(IAdCallBackForParallel iAdCallBackForParallel) {
        this.iAdCallBackForParallel = iAdCallBackForParallel;
    }

    public void updateAdLoadResult(ParallelAdBean bean) {
        log("updateAdLoadResult: " + bean);
        // managerHandler is created in initAdList, so calling this before it throws a
        // NullPointerException.
        Message msg = managerHandler.obtainMessage(MSG_MANAGER_POST_RESULT);
        msg.obj = bean;
        managerHandler.sendMessage(msg);
    }
}
