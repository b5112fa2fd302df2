/*
 * Decides, in an IO coroutine, whether to offer a game group invite for a package.
 * fetchGameOperation requires both the game group setting and the "end_game_addgroup" entry, and
 * an activity that is at least STARTED. It then calls canShowInvite and discards the Boolean
 * result. canShowInvite stops early when SiYu is enabled, the join-group flag in "sp_launch_info"
 * is set, or the package has no app id. Otherwise it increments a counter shared by all packages
 * and shows the dialog on the 1st, 5th and 10th counted calls.
 */
package com.galtenor.kxqp.ui.intercept.launch.dialogs

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.galtenor.kxqp.assistant.AssistantHelp
import com.galtenor.kxqp.assistant.SiYuEntryManager
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.gs.util.showInviteToGroupDialog
import com.galtenor.kxqp.helper.SiYuHelper
import com.galtenor.kxqp.util.GameInfoUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InviteToGroupDialog(val activity: FragmentActivity) {
    val tag = "InviteToGroupDialog"

    fun fetchGameOperation(targetPkg: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // isShowGameGroup is evaluated first; the entry check runs only when it is true.
            var hasWechatGroup = SiYuHelper.from(activity, targetPkg).isShowGameGroup() &&
                    SiYuEntryManager.from(activity).isEntryEnabled("end_game_addgroup")
            LogUtil2.d(tag, "fetchGameOperation, hasWechatGroupForGame: $hasWechatGroup")
            LogUtil2.d(tag, "fetchGameOperation, current lifecycle state: ${activity.lifecycle.currentState}")
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) &&
                hasWechatGroup
            ) {
                canShowInvite(targetPkg)
            }
        }
    }

    private fun canShowInvite(pkg: String): Boolean {
        // Returning here comes before the counter increment, so these calls are not counted.
        if (SiYuHelper.isSiYuEnabled(activity)) {
            LogUtil2.d(tag, "isWeComFriend")
            return false
        }

        val sp = SpUtils.getInstance(activity, "sp_launch_info")
        val joinGroupClicked = sp.getBoolean("SP_KEY_JOIN_GROUP_CLICKED", false)
        if (joinGroupClicked) {
            LogUtil2.d(tag, "$pkg joinedGroup")
            return false
        }

        // An empty app id also returns before incrementing, leaving the count unchanged.
        val appId = GameInfoUtil.getAppId(activity, pkg)
        if (TextUtils.isEmpty(appId)) {
            LogUtil2.d(tag, "$pkg appid is empty")
            return false
        }

        val launchTimes = incrementLaunchTimes()
        LogUtil2.d(tag, "showInviteToGroupDialog, launchTimes=${launchTimes}")
        // Example: counts 2–4 and 6–9 return false without showing anything.
        if (launchTimes == 1 || launchTimes == 5  || launchTimes == 10) {
            activity.showInviteToGroupDialog(pkg) {
                when (it) {
                    // Only result 2 sets the flag and joins. Other results leave the flag unset,
                    // so the dialog can return at the next milestone count.
                    2 -> {
                        sp.commitBoolean("SP_KEY_JOIN_GROUP_CLICKED", true)
                        AssistantHelp.instance.joinGroupFromEndGame(activity, pkg, appId)
                    }
                }
            }
            LogUtil2.d(tag, "inviteToGroupDialog showed")
            return true
        } else if (launchTimes > 10) {
            // On the 11th counted call the flag is set, so later calls stop at the
            // joinGroupClicked check and the counter stays at 11.
            sp.commitBoolean("SP_KEY_JOIN_GROUP_CLICKED", true)
        }

        return false
    }

    private fun incrementLaunchTimes(): Int {
        val sp = SpUtils.getInstance(activity, "sp_launch_info")
        // The key defaults to 0, so the first counted call yields 1 and shows the dialog.
        val newLaunchTimes = sp.getInt("SP_KEY_LAUNCH_TIME_FOR_GROUP", 0) + 1
        sp.commitInt("SP_KEY_LAUNCH_TIME_FOR_GROUP", newLaunchTimes)
        return newLaunchTimes
    }
}
