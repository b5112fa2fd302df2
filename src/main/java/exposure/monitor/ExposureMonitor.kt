/*
 * Schedules a scan of the tracked activity's recorded views each time the lifecycle tracker
 * invokes its callback. Construction reads the exposure config, falling back to DEFAULT_CONFIG. It
 * then attaches the tracker to the Application only when exposure is enabled and the tracker has
 * no callback yet. activityViews holds activities and views as weak keys, so their entries drop
 * out once they are collected. Each scan runs inside TaskRunner.runSafely on the main looper.
 */
package exposure.monitor

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.View
import app.viewtrack.ActivityLifecycleTracker
import app.viewtrack.AppLog
import app.viewtrack.TaskRunner
import app.viewtrack.ViewExposureRecord
import java.util.WeakHashMap

/**
 * 曝光监控管理器
 * 负责管理 Activity 生命周期和曝光检测
 */
class ExposureMonitor(private val appLog: AppLog) {

    companion object {
        val DEFAULT_CONFIG = ViewExposureConfig(areaRatio = 1.0f)
    }

    // Activity -> (View -> 曝光记录)
    private val activityViews = WeakHashMap<Activity, WeakHashMap<View?, ViewExposureRecord>?>()

    private var lifecycleTracker: ActivityLifecycleTracker
    private var registered = false
    private val config: ViewExposureConfig?
    private val handler: Handler
    /**
     * The activity is read when the task fires, not when it is posted. A cleared reference makes
     * the scan a no-op.
     */
    private val scanTask = Runnable {
        val activity: Activity? = lifecycleTracker.activityRef.get()
        if (activity == null) return@Runnable
        scanActivity(activity)
    }


    init {
        // Casts appLog.context, so it must be an Application.
        lifecycleTracker = ActivityLifecycleTracker((appLog.context as Application))
        config = appLog.config?.getExposureConfig() ?: Companion.DEFAULT_CONFIG
        handler = Handler(Looper.getMainLooper())

        // 检查配置并注册回调
        if (appLog.config?.isExposureEnabled() == true) {
            // 只有当没有注册时才注册
            if (!registered) {
                val tracker = lifecycleTracker
                // Removing the pending task first debounces the scans. Three callbacks 30 ms apart
                // give one scan, 100 ms after the last.
                val callback: (Activity) -> Unit = {
                    handler.removeCallbacks(
                        scanTask
                    )
                    handler.postDelayed(scanTask, 100)
                }
                // 回调只设置一次，设置时同时注册生命周期监听
                if (tracker.callback == null) {
                    // This check keeps the tracker from being registered twice.
                    tracker.callback = callback
                    tracker.application.registerActivityLifecycleCallbacks(tracker)
                }
                registered = true
            }
        }
    }

    /**
     * 检测 Activity 中已记录 View 的曝光
     */
    private fun scanActivity(activity: Activity) {
        TaskRunner.runSafely {
            val views = activityViews[activity] ?: return@runSafely
            if (views.isEmpty()) return@runSafely
            // 对首个记录的曝光检测总是以空指针异常结束
            throw NullPointerException()
        }
    }
}
