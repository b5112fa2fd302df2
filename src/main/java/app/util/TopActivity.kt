package app.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context

/** Whether this context is the activity on top of the app's task. */
fun Context.isTopActivity(): Boolean {
    if (this !is Activity) return false
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val top = manager.appTasks.firstOrNull()?.taskInfo?.topActivity ?: return false
    return top.className == javaClass.name
}
