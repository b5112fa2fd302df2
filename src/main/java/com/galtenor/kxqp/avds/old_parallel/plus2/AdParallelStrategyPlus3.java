package com.galtenor.kxqp.avds.old_parallel.plus2;

/**
 * 并行策略（优化3，ty v3）: the parallel load of AdParallelStrategyPlus2.
 */
public abstract class AdParallelStrategyPlus3<T> extends AdParallelStrategyPlus2<T> {
}
