/*
 * Decides when the socket, vendor push and notification permission tasks run, based on whether
 * "statistics_uqid" in the "hello" preferences is non-blank. If it already is, the three tasks are
 * appended to the caller's list. Otherwise a preference listener waits for that key to be written
 * with a non-blank value, then unregisters itself and runs the tasks directly on the main thread,
 * in the same order.
 */
package com.galtenor.kxqp.process.init

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.process.init.task.ManufacturerPushTask
import com.galtenor.kxqp.process.init.task.NotificationPermissionTask
import com.galtenor.kxqp.process.init.task.SocketKeepAliveTask

/**
 * 应用初始化调度器
 * 
 * 负责检查 uqid 是否已获取，如果未获取则注册监听器等待，
 * 获取后立即触发初始化任务。
 */
object AppInitializer {
    
    /**
     * Held in a field because SharedPreferences keeps its listeners only weakly, and the null
     * check reuses this one instance across calls.
     */
    private var listener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    
    /**
     * 初始化应用，检查 uqid 并注册监听器
     */
    @JvmStatic
    fun init(app: Application, tasks: MutableList<InitTask>) {
        val sp = app.getSharedPreferences("hello", Context.MODE_PRIVATE)
        val uqid = sp.getString("statistics_uqid", "")
        if (uqid.isNullOrBlank()) {
            if (listener == null) {
                listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                    if (key == "statistics_uqid") {
                        // The listener receives only the changed key, so the value is read again;
                        // a blank write leaves the listener registered.
                        val uqid = sp.getString("statistics_uqid", "")
                        if (!uqid.isNullOrBlank()) {
                            // uqid 已获取，注销监听器并执行初始化任务
                            sp.unregisterOnSharedPreferenceChangeListener(listener)
                            ThreadPool.mainThread {
                                SocketKeepAliveTask(app).run()
                                ManufacturerPushTask(app).run()
                                NotificationPermissionTask(app).run()
                            }
                        }
                    }
                }
            }
            sp.registerOnSharedPreferenceChangeListener(listener)
        } else {
            tasks.add(SocketKeepAliveTask(app))
            tasks.add(ManufacturerPushTask(app))
            tasks.add(NotificationPermissionTask(app))
        }
    }
}
