/*
 * Schedules three startup tasks once a statistics id exists in the "hello" preferences. If the id
 * is already stored, the tasks are appended to the caller's list. Otherwise a preference listener
 * waits for the id, unregisters itself and runs the same tasks directly through
 * ThreadPool.mainThread.
 */
package app.init

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import app.init2.ManufacturerPushTask
import app.init2.SocketKeepAliveTask
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.process.init.task.NotificationPermissionTask

internal object AppInitTasks {

    /**
     * Kept in a field because SharedPreferences holds listeners only weakly. It is created once,
     * so later calls reuse the app and prefs captured by the first call.
     */
    private var preferenceListener: OnSharedPreferenceChangeListener? = null

    @JvmStatic
    fun runInitTasks(app: Application, tasks: MutableList<InitTask>) {
        val statisticPrefs = app.getSharedPreferences("hello", Context.MODE_PRIVATE)
        val uid = statisticPrefs.getString("statistics_uqid", "")

        if (uid.isNullOrBlank()) {
            // Without a statistics id yet, run the tasks once it has been stored
            if (preferenceListener == null) {
                preferenceListener = OnSharedPreferenceChangeListener { prefs, key ->
                    onUidChanged(statisticPrefs, app, prefs, key)
                }
            }
            statisticPrefs.registerOnSharedPreferenceChangeListener(preferenceListener)
        } else {
            tasks.add(SocketKeepAliveTask(app))
            tasks.add(ManufacturerPushTask(app))
            tasks.add(NotificationPermissionTask(app))
        }
    }

    private fun onUidChanged(
        statisticPrefs: SharedPreferences,
        app: Application,
        prefs: SharedPreferences,
        key: String?
    ) {
        // Other keys and a blank id keep the listener registered, so it fires again on the next
        // write.
        if (key == "statistics_uqid") {
            val uid = statisticPrefs.getString("statistics_uqid", "")
            if (!uid.isNullOrBlank()) {
                statisticPrefs.unregisterOnSharedPreferenceChangeListener(preferenceListener)
                ThreadPool.mainThread {
                    runDeferredTasks(app)
                }
            }
        }
    }

    /**
     * Runs the tasks in the same order that the list path adds them.
     */
    private fun runDeferredTasks(app: Application) {
        SocketKeepAliveTask(app).run()
        ManufacturerPushTask(app).run()
        NotificationPermissionTask(app).run()
    }
}
