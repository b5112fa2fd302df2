/*
 * Starts the remote configuration pulls. updateConfiguration fetches the private-traffic entries,
 * the WeCom friend state, the lucky-draw switch and the overseas games switch.
 * updateIntervalConfiguration fetches the phone-login switch. Both return at once on a null
 * context, and the coroutines they launch run on GlobalScope IO with no ordering between them.
 */
package app.boot

import account.dialog.UserManager
import android.content.Context
import app.quicklogin.QuickLoginRepository
import app.repository.OverseasSwitchRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.Logger
import wx.assistant.SiYuEntryManager

class UpdateConfigurationHelper {
    companion object {
        /**
         * The lucky-draw pull is gated on the friend flag as currently stored. The friend pull
         * just started runs in the background and may not have finished yet.
         */
        fun updateConfiguration(context: Context?) {
            context ?: return
            Logger.d("UpdateConfigurationHelper", "begin pull configuration")
            //拉取私域引流入口
            SiYuEntryManager.getOrCreate(context).fetchAllEntries()
            //检查是否是企微好友
            SiYuHelper.pullHasAddedWeComFriend(context)
            //检查抽奖开关
            if (!SiYuHelper.isWeComFriend(context)) SiYuHelper.pullLuckyDrawSwitch(context)
            //拉取海外游戏开关
            GlobalScope.launch(Dispatchers.IO) {
                OverseasSwitchRepo.getInstance().updateOverseasGamesSwitch(context)
            }
        }

        fun updateIntervalConfiguration(context: Context?) {
            context ?: return
            Logger.d("UpdateConfigurationHelper", "begin pull interval configuration")
            //拉取手机号登录开关
            GlobalScope.launch(Dispatchers.IO) {
                if (!UserManager.isLoggedIn(context)) {
                    // Fetched only while the user is logged out. The returned value is only logged
                    // here.
                    val showQuickLogin = QuickLoginRepository.getInstance().fetchPhoneLoginSwitch(context)
                    Logger.d("UpdateConfigurationHelper", "pull QuickLoginSwitch: $showQuickLogin")
                }
            }
        }
    }
}
