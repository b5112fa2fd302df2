/*
 * Decides whether an A/B test branch is in effect. The local table in AbTestRegistry answers
 * first, and only when it returns null is the remote string from BiLoader compared with the
 * "name-branch" key. A remote match is recorded in the registry. isAbEffectiveChecked puts a
 * GameChecker and reported-key gate on top of isAbEffective.
 */
package abtest

import android.text.TextUtils
import app.stats3.BiLoader
import log.Logger

object AbUtil {

/**
 * 返回AB测试分支的key，格式为 "名称-分支"
 */
@JvmStatic
fun buildAbKey(abName: String, branchNumber: Int): String = "$abName-$branchNumber"

/**
 * Only branch 1 is checked locally, so a registered name whose mask lacks bit 1 still counts as
 * configured: AD with mask 0 gives false, not null.
 */
@JvmStatic
fun isAbConfigured(abName: String): Boolean =
    !TextUtils.isEmpty(BiLoader.getAbConfig(abName, null)) ||
            AbTestRegistry.getBranchState(abName, 1) != null

/**
 * With AV registered as mask 8 and selected branch 3, branches 1 and 2 give false locally, and
 * branch 3 gives true.
 */
@JvmStatic
fun isAvEnabled(): Boolean =
    isAbEffective("AV", 1) || isAbEffective("AV", 2) || isAbEffective("AV", 3)

@JvmStatic
fun isAmEnabled(): Boolean =
    isAbEffective("AM", 1) || isAbEffective("AM", 2) || isAbEffective("AM", 3)


/**
 * 判断abName和branchNumber对应的AB测试是否生效
 *
 * @param abName AB测试名称
 * @param branchNumber AB测试分支id
 * @return 本地配置的结果；未配置时，远端配置与 [buildAbKey] 相同则为 true
 */
@JvmStatic
fun isAbEffective(abName: String, branchNumber: Int): Boolean =
    AbTestRegistry.getBranchState(abName, branchNumber)
        ?: BiLoader.getAbConfig(abName, null).run {
            val abKey = buildAbKey(abName, branchNumber)
            val isEffective = TextUtils.equals(this, abKey)
            // Only remote matches are recorded, because a local true or false returns before this
            // block runs.
            if (isEffective) AbTestRegistry.recordBranch(abName, branchNumber)
            Logger.debug(
                "AbUtil",
                "isAbEffective: abName: $abName, branchNumber: $branchNumber, result: $isEffective, real ab=$this"
            )
            isEffective
        }

/**
 * 判断AB测试是否生效，
 * 当存在[GameChecker]且为游戏应用、AB已生效时，记录该分支已上报；否则仅在已上报过时按实时结果返回。
 * @param key AB测试唯一id
 * @param branchId AB测试分支id
 * @param gameChecker 游戏辅助
 * @return 此AB测试是否生效
 */
@JvmStatic
fun isAbEffectiveChecked(
    key: String,
    branchId: Int,
    gameChecker: GameChecker?
): Boolean {
    if (gameChecker == null) {
        return isAbEffective(key, branchId)
    }
    // For apps that are not games, isAbEffective is skipped here, so nothing is recorded unless
    // the key was reported earlier.
    if (gameChecker.isGameApp() && isAbEffective(key, branchId)) {
        BiLoader.markKeyReported(buildAbKey(key, branchId))
        return true
    }
    if (BiLoader.isKeyReported(buildAbKey(key, branchId))) {
        // 已经上报，可能已生效，必须使用实时算法
        return isAbEffective(key, branchId)
    }
    return false
}

/**
 * The form some callers use: the same as [isAbEffective].
 */
@JvmStatic
fun getBoolean(abName: String, branchNumber: Int): Boolean = isAbEffective(abName, branchNumber)
}
