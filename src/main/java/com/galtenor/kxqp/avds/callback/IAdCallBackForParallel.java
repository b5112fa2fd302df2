package com.galtenor.kxqp.avds.callback;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

/**
 * What an AdQueueForParallel asks of its strategy: load these ads of a group, the group is over,
 * and the group's loading has finished.
 */
public interface IAdCallBackForParallel {
    void onAdPreList(String arrayIndex, int level, List<ParallelAdBean> adBeans);

    void onAdListOver(String arrayIndex);

    void onAdLoadFinish();
}
