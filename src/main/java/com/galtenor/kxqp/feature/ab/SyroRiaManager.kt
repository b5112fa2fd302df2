/*
 * Keeps local AB switches that can force or rule out branches, plus the branch last confirmed for
 * each AB. isBranchActive asks matchBranch first and calls selectBranch on a remote hit;
 * selectBranch keeps reportAbList holding one name-branch key per AB, which getReportAbList
 * exposes.
 */
package com.galtenor.kxqp.feature.ab

import com.galtenor.kxqp.feature.ab.switches.SyroRia
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Description: AbTest 内部开关管理
 */
object SyroRiaManager {

    private val switches = ConcurrentHashMap<String, SyroRia>()
    private val selectedBranches = ConcurrentHashMap<String, Int>()
    private val reportAbList = Collections.synchronizedList(arrayListOf<String>())

    init {
        initDefaults()
    }

    fun putSwitch(abName: String, branchUsable: Int, selectedBranchNumber: Int = -1) {
        switches[abName] = SyroRia(abName, branchUsable, selectedBranchNumber)
    }

    /**
     * 判断指定AB中的分支是否活跃
     */
    fun matchBranch(abName: String, branch: Int): Boolean? {
        val switch = switches[abName] ?: return null
        // Bit N of branchUsable enables branch N: with 0b100, branch 2 shifts to 1 and passes on,
        // while branch 1 shifts to 0b10, whose low bit is 0, so it returns false.
        if (switch.branchUsable.shr(branch) and 1 == 0) return false
        if (switch.selectedBranchNumber == branch) return true
        return null
    }

    fun selectBranch(abName: String, branch: Int) {
        if (selectedBranches.containsKey(abName)) {
            val selected = selectedBranches[abName] ?: -1
            if (selected == branch) {
                return
            } else {
                // Replaces the earlier branch's key in the report list.
                reportAbList.remove(buildKey(abName, selected))
            }
        }
        selectedBranches[abName] = branch
        reportAbList.add(buildKey(abName, branch))
    }

    fun getReportAbList(): List<String> {
        return reportAbList
    }

    private fun initDefaults() {
        putSwitch("", 0b10000, 0b100)
        putSwitch("", 0b100, 0b10)
        putSwitch("", 0b0)
        putSwitch("", 0b10, 0b01)
        putSwitch("", 0b10, 0b01)
        putSwitch("", 0b10, 0b01)
        putSwitch("", 0b10, 0b01)
        putSwitch("", 0b100, 0b10)
        putSwitch("", 0b100, 0b10)
        putSwitch("", 0b10, 0b01)
    }
}
