/*
 * Requests the notification permission through PermissionChecker with a PermissionDialogHandler,
 * relays the outcome to the caller's ActionListener, and records and reports it.
 */
package app.util

import android.content.Context
import app.stats3.BiReporter
import com.mibelor.na.R
import com.galtenor.kxqp.process.init.task.NotificationPermissionTask
import permission.ActionListener
import permission.PermissionChecker

object NotificationPermissionHelper {
    @JvmStatic
    fun requestNotificationPermission(pageName: String, context: Context, callback: ActionListener) {
        // When the permission is already held, only callback.onGranted runs. The granted flag and
        // the permission report are left untouched.
        if (!PermissionChecker.hasPermissions(
                context,
                "android.permission.NOTIFICATION_SERVICE"
            )
        ) {
            // A new checker is built per call and given the localized allow-notifications text, an
            // empty second argument and the same permission name that hasPermissions checked, so
            // the check and the request concern one permission.
            val checker: PermissionChecker = PermissionChecker.create(context)
            checker.setPermissionInfo(
                context.getString(R.string.zm_permission_allow_notifications),
                "",
                "android.permission.NOTIFICATION_SERVICE"
            )
            checker.setDialogHandler(PermissionDialogHandler())
            // Both results first notify the caller, then store the outcome in
            // NotificationPermissionTask.permissionLiveData and report it with pageName.
            checker.request(object : ActionListener {
                override fun onGranted() {
                    callback.onGranted()
                    NotificationPermissionTask.setPermissionState(true)
                    // The event label is the same constant in both branches; only the boolean
                    // tells granted from denied in the report.
                    BiReporter.reportPermissionEvent(
                        pageName,
                        "push\u901a\u77e5\u6743\u9650",
                        true
                    )

                }

                override fun onDenied() {
                    callback.onDenied()
                    NotificationPermissionTask.setPermissionState(false)
                    BiReporter.reportPermissionEvent(
                        pageName,
                        "push\u901a\u77e5\u6743\u9650",
                        false
                    )

                }
            })
        } else {
            // Skips the checker entirely, so no dialog appears when the permission is already
            // held.
            callback.onGranted()
        }
    }
}
