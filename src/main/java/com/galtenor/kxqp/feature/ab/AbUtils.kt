/*
 * Decides whether an AB branch is active, preferring a local switch from SyroRiaManager and
 * otherwise comparing the remote config value from BiTracker with a name-branch key, then
 * recording each confirmed branch for reporting.
 */
package com.galtenor.kxqp.feature.ab

import android.text.TextUtils
import com.galtenor.kxqp.statistics.BiTracker

/**
 * 用于判断某个分支是否活跃
 */
fun isBranchActive(abName: String, branch: Int): Boolean {
    // A non-null local answer wins; null means the switch gives no verdict.
    val match = SyroRiaManager.matchBranch(abName, branch)
    if (match != null) return match
    val abKey = buildKey(abName, branch)
    return (TextUtils.equals(BiTracker.getAbConfig(abName, null), abKey))
        .also {
            if (it) SyroRiaManager.selectBranch(abName, branch)
        }
}


/**
 * 将AB分支信息转化为字符串
 */
fun buildKey(abName: String, branch: Int): String {
    return "$abName-$branch"
}

/**
 * 在全局AB中任意命中一个
 */
fun hasAnyBranch(): Boolean {
    return isBranchActive("", 1) ||
            isBranchActive("", 2) ||
            isBranchActive("", 3) ||
            isBranchActive("", 4)
}

/**
 * 在全局AB中命中abc中的一个
 */
fun hasBaseBranch(): Boolean {
    return isBranchActive("", 1) ||
            isBranchActive("", 2) ||
            isBranchActive("", 3)
}
