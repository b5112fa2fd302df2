package com.galtenor.kxqp.avds.old_parallel.plus2;

import com.galtenor.kxqp.avds.old_parallel.plus.AdParallelStrategyPlus;

/**
 * 并行策略（优化2，ty v4 / v2）: the parallel load of AdParallelStrategyPlus.
 */
public abstract class AdParallelStrategyPlus2<T> extends AdParallelStrategyPlus<T> {
}
