/*
 * Wraps the SiYu repository for game operations, WeCom group eligibility, WeCom friend state and
 * the lucky-draw switch. fetchGameOperation runs the repository call on an IO coroutine and hands
 * the result to a callback on the main thread. getGameOperation does the same work synchronously.
 * The friend and lucky-draw flags are read as strings from the sp_siyu_info preferences. Each pull
 * method reads its flag, calls the repository, then reads the flag again, and posts true to the
 * shared stateLiveData when the two reads differ.
 */
package app.boot

import android.content.Context
import abtest.AbUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.repository.SiYuRepository
import app.share2.MiniProgramJumper
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.network.result.ResultHelper
import com.galtenor.kxqp.ui.data.model.GameOperation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger

class SiYuHelper {
    companion object {
        private val repository = SiYuRepository.instance
        /**
         * Receives true whenever a pull sees a stored flag change. Observers get only a change
         * signal, not the new value.
         */
        private val stateLiveData = MutableLiveData<Boolean>()

        @JvmStatic
        fun getStateOutput(): MutableLiveData<Boolean> = stateLiveData

        /**
         * The callback is skipped when the activity is finishing or destroyed by the time the
         * fetch returns, so it may never run.
         */
        fun fetchGameOperation(activity: FragmentActivity, gamePkgName: String, callback: (GameOperation) -> Unit) {
            GlobalScope.launch(Dispatchers.IO) {
                Logger.d("SiYuHelper", "begin check hasWechatGroupForGame.")
                val res = repository.fetchGameOperation(activity, gamePkgName)
                // Falls back to GameOperation(0, 0) when the call fails or returns no data, so the
                // callback always gets a value if it runs.
                var gameOperation = GameOperation(0, 0)
                if (ResultHelper.isSuccessful(res) && res.data != null) {
                    gameOperation = res.data!!
                }
                Logger.d("SiYuHelper", "getGameOperation pkg=$gamePkgName, result=$gameOperation")
                if (activity.isFinishing || activity.isDestroyed) {
                    Logger.d("SiYuHelper", "activity finished")
                } else {
                    withContext(Dispatchers.Main) {
                        callback(gameOperation)
                    }
                }
            }
        }

        /**
         * Does the same work as fetchGameOperation but blocks the caller's thread and returns the
         * result directly.
         */
        fun getGameOperation(activity: FragmentActivity, gamePkgName: String): GameOperation {
            Logger.d("SiYuHelper", "begin check hasWechatGroupForGame.")
            val res = repository.fetchGameOperation(activity, gamePkgName)
            var gameOperation = GameOperation(0, 0)
            if (ResultHelper.isSuccessful(res) && res.data != null) {
                gameOperation = res.data!!
            }
            Logger.d("SiYuHelper", "getGameOperation pkg=$gamePkgName, result=$gameOperation")
            return gameOperation
        }

        @JvmStatic
        fun isEligibleForWeComGroup(context: Context): Boolean {
            val hasWeChatInstalled = MiniProgramJumper.isWeChatInstalled(context)
            if (!hasWeChatInstalled) {
                return false
            }
            // Eligible only with WeChat installed and at least one of these groups in effect, for
            // example AH 3 or AL 1.
            return AbUtil.isAbEffective("AH", 1) || AbUtil.isAbEffective("AH", 2) || AbUtil.isAbEffective("AH", 3)
                    || AbUtil.isAbEffective("AL", 1) || AbUtil.isAbEffective("AL", 2)
        }

        @JvmStatic
        fun isWeComFriend(context: Context?): Boolean {
            // The flag is kept as a string, so any value other than "true" (in any letter case)
            // reads as false.
            context ?: return false
            //已经添加企微过时一定没有抽奖权限
            return SpUtils.getInstance(context, "sp_siyu_info")
                .getString("SP_KEY_IS_WECOM_FRIEND", "false").toBoolean()
        }

        fun pullHasAddedWeComFriend(context: Context?) {
            context ?: return
            GlobalScope.launch(Dispatchers.IO) {
                Logger.d("SiYuHelper", "begin pullHasAddedWeComFriend.")
                // Comparing reads taken before and after the repository call detects whether that
                // call changed the stored flag. The result itself is only logged.
                val oldIsWeComFriend = isWeComFriend(context)
                Logger.d("SiYuHelper", "hasAddedWeComFriend result=${repository.checkWeComFriend(context).data.toString()}")
                val currentIsWeComFriend = isWeComFriend(context)
                if(oldIsWeComFriend != currentIsWeComFriend) {
                    Logger.d("SiYuHelper", "WeComFriend state changed: $currentIsWeComFriend")
                    stateLiveData.postValue(true)
                }
            }
        }

        @JvmStatic
        fun isLuckyDrawOpened(context: Context?): Boolean {
            context ?: return false
            // A WeCom friend never sees the lucky draw, whatever the stored switch says.
            if (isWeComFriend(context)) return false
            return SpUtils.getInstance(context, "sp_siyu_info")
                .getString("SP_KEY_IS_LUCKY_DRAW_OPENED", "false").toBoolean()
        }

        fun pullLuckyDrawSwitch(context: Context?) {
            context ?: return
            GlobalScope.launch(Dispatchers.IO) {
                Logger.d("SiYuHelper", "begin pullLuckyDrawSwitch.")
                // Goes through isLuckyDrawOpened, so a user who is a WeCom friend reads false both
                // times and no change is posted.
                val oldLuckyDrawOpened = isLuckyDrawOpened(context)
                Logger.d("SiYuHelper", "getLuckyDrawSwitch result=${repository.fetchLuckyDrawSwitch(context).data.toString()}")
                val currentLuckyDrawOpened = isLuckyDrawOpened(context)
                if(oldLuckyDrawOpened != currentLuckyDrawOpened) {
                    Logger.d("SiYuHelper", "LuckyDrawOpened state changed: $currentLuckyDrawOpened")
                    stateLiveData.postValue(true)
                }
            }
        }
    }
}
