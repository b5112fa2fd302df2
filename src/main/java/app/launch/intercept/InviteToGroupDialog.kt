/*
 * Offers the user a dialog to join a game's group chat at set points of a stored launch count.
 * fetchGameOperation loads the game's operation info on an IO coroutine and, when the group entry
 * is visible and the activity is at least started, calls tryShowInviteDialog. That method skips
 * users SiYuHelper reports as WeCom friends, users already marked as joined, and games without an
 * app id. Otherwise it raises the counter in sp_launch_info and shows the dialog on the 1st, 5th
 * and 10th count.
 */
package app.launch.intercept

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import app.boot.SiYuHelper
import app.util.GameInfoUtil
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.gs.util.showInviteToGroupDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.Logger
import wx.assistant.AssistantHelp
import wx.assistant.SiYuEntryManager

class InviteToGroupDialog(context: FragmentActivity) {

    val activity: FragmentActivity = context

    val logTag = "InviteToGroupDialog"

    fun fetchGameOperation(targetPkg: String) {
        GlobalScope.launch(Dispatchers.IO) {
            val operationGameInfo = SiYuHelper.getGameOperation(activity, targetPkg)
            // Both the game's own setting and the end_game_addgroup entry must allow the group; if
            // either is off, nothing further happens.
            val hasWechatGroupForGame =
                operationGameInfo.isShowGameGroup() && SiYuEntryManager.getOrCreate(activity)
                    .isEntryVisible("end_game_addgroup")
            Logger.d(
                logTag,
                "fetchGameOperation, hasWechatGroupForGame: $hasWechatGroupForGame"
            )
            Logger.d(
                logTag,
                "fetchGameOperation, current lifecycle state: ${activity.lifecycle.currentState}"
            )
            // The lifecycle is checked after the IO work, since the activity may have stopped
            // while the data loaded.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && hasWechatGroupForGame) {
                tryShowInviteDialog(targetPkg)
            }
        }
    }

    /**
     * 增加启动次数
     * @return 返回更新后的启动次数
     */
    private fun incrementLaunchTimes(): Int {
        return SpUtils.getInstance(activity, "sp_launch_info").run {
            val launchTimes = getInt("SP_KEY_LAUNCH_TIME_FOR_GROUP", 0) + 1
            commitInt("SP_KEY_LAUNCH_TIME_FOR_GROUP", launchTimes)
            return@run launchTimes
        }
    }

    /**
     * 显示入群弹窗，如果未到显示时机则不显示
     * @return false：不弹窗；true：弹窗
     */
    private fun tryShowInviteDialog(targetPkg: String): Boolean {
        if (SiYuHelper.isWeComFriend(activity)) {
            Logger.d(logTag, "isWeComFriend")
            return false
        }
        // Inside run, the bare getBoolean and commitBoolean calls go to this preferences object,
        // including the one in the click callback.
        SpUtils.getInstance(activity, "sp_launch_info").run {
            val alreadyJoinGroup =
                getBoolean("SP_KEY_JOIN_GROUP_CLICKED", false)
            if (alreadyJoinGroup) {
                Logger.d(logTag, "$targetPkg joinedGroup")
                return false
            }

            // 是否支持入群
            val appId = GameInfoUtil.getAppId(activity, targetPkg)
            if (TextUtils.isEmpty(appId)) {
                Logger.d(logTag, "$targetPkg appid is empty")
                return false
            }

            // 是否需要弹窗
            val launchTimes = incrementLaunchTimes()
            Logger.d(logTag, "showInviteToGroupDialog, launchTimes=$launchTimes")
            if (launchTimes == 1 || launchTimes == 5 || launchTimes == 10) {
                showInviteToGroupDialog(activity, targetPkg) { clickType ->
                    if(clickType == 2) {
                        commitBoolean("SP_KEY_JOIN_GROUP_CLICKED", true)
                        AssistantHelp.joinGroupAfterGameEnd(
                            activity, targetPkg, appId)
                    }
                }
                Logger.d(logTag, "inviteToGroupDialog showed")
                return true
            } else if (launchTimes > 10) {
                // Past the tenth count the join flag is set without a click, so the joined check
                // above ends all further counting and showing.
                commitBoolean("SP_KEY_JOIN_GROUP_CLICKED", true)
            }
        }
        return false
    }
}
