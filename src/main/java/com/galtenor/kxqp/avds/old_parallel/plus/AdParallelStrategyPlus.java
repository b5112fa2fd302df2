package com.galtenor.kxqp.avds.old_parallel.plus;

import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.callback.IAdCallBackForParallel;
import com.galtenor.kxqp.avds.old_parallel.AdParallelStrategy;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 并行策略（优化）：the groups of the config (its ad arrays) load side by side, and within a group
 * the ads load one after the other (AdQueueForParallel) until one fills; the best of the groups'
 * filled ads wins. Its subclasses name their ad type through getAdType and read the best ad's bean
 * from mBestParallelAdBean.
 */
public abstract class AdParallelStrategyPlus<T> extends AdParallelStrategy<T> {

    protected ParallelAdBean mBestParallelAdBean;
    private final Map<ParallelAdBean, AdQueueForParallel<T>> queues = new IdentityHashMap<>();
    private final List<AdQueueForParallel<T>> groups = new ArrayList<>();
    private int groupsLoading;

    public AdParallelStrategyPlus() {
        TAG = "AdParallelStrategyPlus";
    }

    public abstract String getAdType();

    @Override
    public void loadMultiAd(Context context, ViewGroup container) {
        startLoad();
        groupsLoading = adsBeans.size();
        for (int index = 0; index < adsBeans.size(); index++) {
            AdQueueForParallel<T> queue = new AdQueueForParallel<>();
            for (ParallelAdBean bean : adsBeans.get(index)) {
                queues.put(bean, queue);
            }
            queue.setAdTypeName(getAdTypeName());
            queue.setIAdCallBackForParallel(new IAdCallBackForParallel() {
                @Override
                public void onAdPreList(String arrayIndex, int level, List<ParallelAdBean> adBeans) {
                    mainHandler.post(() -> {
                        for (ParallelAdBean bean : adBeans) {
                            loadOne(context, container, bean);
                        }
                    });
                }

                @Override
                public void onAdListOver(String arrayIndex) {
                }

                @Override
                public void onAdLoadFinish() {
                    mainHandler.post(() -> onGroupDone());
                }
            });
            groups.add(queue);
            queue.initAdList(mTag, adPosition, index, adsBeans.get(index));
        }
        for (AdQueueForParallel<T> queue : new ArrayList<>(groups)) {
            queue.loadAd();
        }
    }

    /** An ad's result goes to its group, which then loads the group's next ad or ends. */
    @Override
    protected void onAdDone(ParallelAdBean bean) {
        AdQueueForParallel<T> queue = queues.get(bean);
        if (queue != null) {
            queue.updateAdLoadResult(bean);
        }
    }

    private void onGroupDone() {
        groupsLoading--;
        if (groupsLoading <= 0) {
            chooseBestAd();
        }
    }

    @Override
    public void destroySelf() {
        for (AdQueueForParallel<T> queue : groups) {
            queue.destory();
        }
        groups.clear();
        queues.clear();
        super.destroySelf();
    }

    @Override
    public int getAdTypeValueForAd() {
        return getAdTypeValue();
    }

    @Override
    public String getAdType2() {
        return getAdType();
    }

    @Override
    public Object getValueFromInfoMap(T avd) {
        return getBeanOf(avd);
    }

    @Override
    protected void onBestAdChosen() {
        mBestParallelAdBean = mBestParallelBean;
    }

    @Override
    public ParallelAdBean getBestParellelAdBean() {
        return mBestParallelAdBean;
    }
}
