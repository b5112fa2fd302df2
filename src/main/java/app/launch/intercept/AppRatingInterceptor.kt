/*
 * Shows an app rating dialog at fixed launch counts as one step of a launch chain, and passes the
 * package string on when nothing is shown. Each call that gets past the clicked flag raises a
 * launch counter in the sp_launch_info preferences. The third count shows the dialog and, by the
 * click type reported back, stores either a first-time stamp or the clicked flag. Past the eighth
 * count, once a week has passed since that stamp, the dialog shows once more and the clicked flag
 * is set at once.
 */
package app.launch.intercept

import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.gs.util.showAppRatingDialog
import interceptor.ChainInterceptor
import interceptor.ChainInterceptor.Chain
import log.Logger

class AppRatingInterceptor(context: FragmentActivity) : ChainInterceptor<String> {

    private val activity: FragmentActivity = context

    private val logTag = "AppRatingInterceptor"

    override fun intercept(chain: Chain<String>?): Boolean {
        Logger.d(logTag, "begin intercept")
        // A null chain gives an empty package string, and the result then falls back to false.
        val pkg = chain?.data ?: ""

        if (showAppRatingIfNeeded()) {
            return true
        }

        Logger.d(logTag, "next intercept")
        return chain?.accept(pkg) ?: false
    }

    /**
     * 获取应用评分弹窗第一次显示的时间
     * @return 时间戳，如果没有记录则返回0
     */
    private fun getFirstRatingTime(): Long {
        return SpUtils.getInstance(activity, "sp_launch_info")
            .getLong("SP_KEY_FIRST_TIME_FOR_APP_RATING", 0L)
    }

    /**
     * 增加启动次数
     * @return 返回更新后的启动次数
     */
    private fun incrementLaunchTimes(): Int {
        return SpUtils.getInstance(activity, "sp_launch_info").run {
            // A missing counter reads as 0, so the first call stores and returns 1.
            val launchTimes = getInt("SP_KEY_LAUNCH_TIME_FOR_APP_RATING", 0) + 1
            commitInt("SP_KEY_LAUNCH_TIME_FOR_APP_RATING", launchTimes)
            return@run launchTimes
        }
    }

    private fun isRatingClicked(): Boolean {
        return SpUtils.getInstance(activity, "sp_launch_info")
            .getBoolean("SP_KEY_APP_RATING_CLICKED", false)
    }

    /**
     * 保存应用评分弹窗第一次显示的时间
     */
    private fun saveFirstRatingTime() {
        SpUtils.getInstance(activity, "sp_launch_info").run {
            commitLong("SP_KEY_FIRST_TIME_FOR_APP_RATING", System.currentTimeMillis())
        }
    }

    private fun markRatingClicked() {
        SpUtils.getInstance(activity, "sp_launch_info").run {
            commitBoolean("SP_KEY_APP_RATING_CLICKED", true)
        }
    }

    /**
     * 显示应用评分弹窗，如果未到显示时机则不显示
     * 显示时机：
     * 第一次，启动3次，显示弹窗；
     * 第二次，启动超过8次，并且距第一次超过一周，显示弹窗；
     * 弹窗显示后，不再显示
     * @return false：不弹窗；true：弹窗
     */
    private fun showAppRatingIfNeeded(): Boolean {
        if (isRatingClicked()) {
            Logger.d(logTag, "no need to show app rating dialog")
            return false
        }

        val launchTimes = incrementLaunchTimes()
        Logger.d(logTag, "showAppRating, launchTimes=$launchTimes")
        // Only the exact count 3 matches; counts 4 to 8 show nothing.
        if (launchTimes == 3) {
            showAppRatingDialog(activity) { clickType ->
                if (clickType == 1) {
                    saveFirstRatingTime()
                } else if (clickType == 2) {
                    markRatingClicked()
                }
            }
            Logger.d(logTag, "appRatingDialog showed")
            return true
        } else if (launchTimes > 8) {
            val curTime = System.currentTimeMillis()
            val firstTime = getFirstRatingTime()
            if (curTime != 0L) {
                // Example: with a stamp saved at time T, the second show is allowed once more than
                // 604,800,000 ms (7 days) have passed. If no stamp was saved, firstTime is 0, the
                // difference is the whole current time, and the dialog shows on the ninth count.
                if (curTime - firstTime > 7 * 24 * 3600 * 1000L) {
                    showAppRatingDialog(activity) { _ ->
                    }
                    // The clicked flag is set without waiting for the user, so the check at the
                    // top ends all later shows and counting.
                    markRatingClicked()
                    Logger.d(logTag, "appRatingDialog showed")
                    return true
                }
            }
        }
        return false
    }

}
