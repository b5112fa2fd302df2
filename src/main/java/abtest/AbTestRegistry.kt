package abtest

import abtest.AbUtil.buildAbKey
import syroria.SyroRia
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * AB测试管理中心
 */
class AbTestRegistry {
companion object {

    // preDeclared configs
    @JvmField
    val abConfigs = ConcurrentHashMap<String, SyroRia>()

    // branches recorded as effective
    @JvmField
    val currentBranches = ConcurrentHashMap<String, Int>()

    @JvmField
    val reportList = Collections.synchronizedList<String>(mutableListOf())


    /**
     * Must stay below the field initializers, otherwise abConfigs would still be null when
     * registerAbConfigs runs.
     */
    init {
        registerAbConfigs()
    }

    // record real branch
    fun recordBranch(abName: String, branchNumber: Int) {
        // Keeps exactly one report key per name: a branch change swaps the old key, and repeating
        // a branch adds nothing.
        if (currentBranches.containsKey(abName)) {
            val currBranch = currentBranches[abName] ?: -1
            if (currBranch != branchNumber) {
                reportList.remove(buildAbKey(abName, currBranch))
            } else return
        }
        currentBranches[abName] = branchNumber
        reportList.add(buildAbKey(abName, branchNumber))
    }

    // branchUsable 为可用分支的位掩码（第n位对应分支n），selectBranch 为强制生效的分支
    fun putAbConfig(abName: String, branchUsable: Int, selectBranch: Int = -1) {
        abConfigs[abName] = SyroRia(abName, branchUsable, selectBranch)
    }

    fun getReportList(): MutableList<String> = reportList

    /**
     * see if here has branch [abName] with branch [branchNumber],
     *
     * @param abName AB name
     * @param branchNumber branch number
     * @return [Boolean] if this [abName] will be enabled
     * null if [abName] not register here or self control enable state
     */
    fun getBranchState(abName: String, branchNumber: Int): Boolean? {
        val syroRia = abConfigs[abName]
        syroRia ?: return null
        // Bit n of the mask allows branch n: "AC" (mask 4, selected 2) gives true for 2, false for
        // 1; mask 0 makes every branch false.
        return if (syroRia.branchUsable and 1.shl(branchNumber) == 0) false
        else if (syroRia.selectedBranchNumber == branchNumber) true
        else null
    }

    /**
     * 添加本地的AB测试
     */
    fun registerAbConfigs() {
        // Here each selected branch is the single bit set in its mask, e.g. 16 is bit 4.
        putAbConfig("AB", 16, 4)
        putAbConfig("AC", 4, 2)  // AC only available as branch 2
        putAbConfig("AD", 0)      // AD 不可用
        putAbConfig("AE", 2, 1)
        putAbConfig("AF", 2, 1)
        putAbConfig("AG", 2, 1)
        putAbConfig("AJ", 2, 1)
        putAbConfig("AK", 4, 2)
        putAbConfig("AL", 4, 2)
        putAbConfig("AI", 2, 1)
        putAbConfig("AO", 2, 1)
        putAbConfig("AQ", 0)
        putAbConfig("AR", 2, 1)
        putAbConfig("AU", 2, 1)
        putAbConfig("AW", 0)
        putAbConfig("AV", 8, 3)
        putAbConfig("AX", 1, 0)
        putAbConfig("AY", 2, 1)
        putAbConfig("AA", 4, 2)  // always use branch 2
    }

}
}
