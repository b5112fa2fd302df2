package com.galtenor.kxqp.avds.old_parallel.plus;

import com.galtenor.kxqp.avds.old_parallel.AdParallelStrategy;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/**
 * 并行策略（优化）：the same parallel load as AdParallelStrategy; its subclasses name their ad type
 * through getAdType and read the best ad's bean from mBestParallelAdBean.
 */
public abstract class AdParallelStrategyPlus<T> extends AdParallelStrategy<T> {

    protected ParallelAdBean mBestParallelAdBean;

    public AdParallelStrategyPlus() {
        TAG = "AdParallelStrategyPlus";
    }

    public abstract String getAdType();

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
