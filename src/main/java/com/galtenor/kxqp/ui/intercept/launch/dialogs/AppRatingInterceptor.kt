/*
 * Shows an app rating dialog on selected launches and otherwise passes the request down the chain.
 * Unless the rating-clicked flag in "sp_launch_info" is set, each intercept call increments a
 * stored launch counter. The dialog appears on the third launch, and after the eighth only once at
 * least seven days have passed since the recorded first time. A callback value of 1 records that
 * time, and 2 sets the rating-clicked flag, which ends all later prompts. When a dialog is shown,
 * intercept returns true without calling proceed.
 */
package com.galtenor.kxqp.ui.intercept.launch.dialogs

import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.gs.util.showAppRatingDialog
import com.galtenor.kxqp.ui.interceptor.Interceptor2

/**
 * 评分弹窗
 */
class AppRatingInterceptor(private val activity: FragmentActivity) : Interceptor2<String> {
    private val tag = "AppRatingInterceptor"

    override fun intercept(chain: Interceptor2.Chain<String>?): Boolean {
        LogUtil2.d(tag, "begin intercept")
        // A null chain gives an empty request, but proceed is then skipped and false is returned.
        val request = chain?.request ?: ""

        if (showAppRatingIfNeeded()) {
            return true
        }

        LogUtil2.d(tag, "next intercept")
        return chain?.proceed(request) ?: false
    }

    private fun showAppRatingIfNeeded(): Boolean {
        // Once the flag is set the counter is no longer incremented.
        if (isRatingClicked()) {
            LogUtil2.d(tag, "no need to show app rating dialog")
            return false
        }

        val launchTimes = incrementLaunchTimes()
        LogUtil2.d(tag, "showAppRating, launchTimes=${launchTimes}")
        // Only exactly 3 matches, so launches 4 through 8 return false.
        if (launchTimes == 3) {
            showAppRatingDialog(activity) {
                when (it) {
                    1 -> {
                        saveFirstLaunchTime()
                    }

                    2 -> {
                        saveRatingClicked()
                    }
                }
            }
            LogUtil2.d(tag, "appRatingDialog showed")
            return true
        } else if (launchTimes > 8) {
            val currentTime = System.currentTimeMillis()
            val firstTime = getFirstLaunchTime()

            // The window is 604,800,000 ms. If no first time was saved, firstTime is 0 and the
            // difference far exceeds it, so the dialog shows on launch 9.
            if (currentTime == 0L || currentTime - firstTime <= 7 * 24 * 60 * 60 * 1000L) {
                return false
            }

            showAppRatingDialog(activity) {
            }
            // The flag is set right after this showing whatever the user picks, so no later launch
            // prompts again.
            saveRatingClicked()
            LogUtil2.d(tag, "appRatingDialog showed")
            return true
        }

        return false
    }

    private fun incrementLaunchTimes(): Int {
        val sp = SpUtils.getInstance(activity, "sp_launch_info")
        val newLaunchTimes = sp.getInt("SP_KEY_LAUNCH_TIME_FOR_APP_RATING", 0) + 1
        sp.commitInt("SP_KEY_LAUNCH_TIME_FOR_APP_RATING", newLaunchTimes)
        return newLaunchTimes
    }

    private fun getFirstLaunchTime() : Long {
        val sp = SpUtils.getInstance(activity, "sp_launch_info")
        // Returns 0 when option 1 was never chosen.
        return sp.getLong("SP_KEY_FIRST_TIME_FOR_APP_RATING", 0)
    }

    private fun saveFirstLaunchTime() {
        val sp = SpUtils.getInstance(activity, "sp_launch_info")
        sp.commitLong("SP_KEY_FIRST_TIME_FOR_APP_RATING", System.currentTimeMillis())
    }

    private fun isRatingClicked(): Boolean {
        val sp = SpUtils.getInstance(activity, "sp_launch_info")
        return sp.getBoolean("SP_KEY_APP_RATING_CLICKED", false)
    }

    private fun saveRatingClicked() {
        val sp = SpUtils.getInstance(activity, "sp_launch_info")
        sp.commitBoolean("SP_KEY_APP_RATING_CLICKED", true)
    }
}
