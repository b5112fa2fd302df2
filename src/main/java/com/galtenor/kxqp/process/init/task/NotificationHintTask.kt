/*
 * Posts a non-clearable local notification when PermissionChecker reports the named permission as
 * not granted. A companion flag makes showPermissionHint act at most once per process unless
 * setInitialized resets it. The run method just passes the constructor's context to it.
 */
package com.galtenor.kxqp.process.init.task

import android.content.Context
import android.util.Log
import com.mibelor.permissions.core.PermissionChecker
import com.galtenor.kxqp.gs.util.NotificationUtil

class NotificationHintTask(private val appContext: Context) : BaseInitTask(appContext, 0) {

    companion object {
        private var initialized = false

        @JvmStatic
        fun setInitialized(value: Boolean) {
            initialized = value
        }

        @JvmStatic
        fun isInitialized(): Boolean = initialized

        fun showPermissionHint(app: Context) {
            if (initialized) {
                Log.e("NotificationPermission", "task: initialized")
                return
            }
            if (!PermissionChecker.isGranted(app, "android.permission.NOTIFICATION_SERVICE")) {
                NotificationUtil.NotificationBuilder()
                    .setIconName("icon")
                    .setTitle("欢迎铁铁")
                    .setContent("desc")
                    .setNotificationId(0)
                    .setNoClear(true)
                    .setDefaults(4)
                    .setNotifyEnabled(true).buildSafely(app)
            }
            // Set whether or not a notification was posted, so a later call never checks the
            // permission again.
            initialized = true
        }
    }

    override fun run() {
        showPermissionHint(appContext)
    }
}
