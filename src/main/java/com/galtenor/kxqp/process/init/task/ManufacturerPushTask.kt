/*
 * Starts the push SDK once per process, guarded by a companion flag that setInitialized can reset.
 * initPush installs the listener before calling PushMessage.init, so the listener is in place
 * before init starts. Each registration result is wrapped with the stored uqid and the package
 * name, sent through the socket client as a "notification" message and reported for statistics.
 * Deeplink clicks go to PushNavigator with the clicked activity.
 */
package com.galtenor.kxqp.process.init.task

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import com.android.push.PushMessage
import com.android.push.api.DeeplinkInfo
import com.android.push.api.PushListener
import com.android.push.api.PushMessage2
import com.android.push.api.PushResult
import com.android.socket.SocketMessage
import com.android.socket.ZMSocketClient
import com.galtenor.kxqp.statistics.BiAction
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.PushNavigator
import com.galtenor.user.account.util.UserInfoStore

/**
 * 厂商推送初始化任务
 * 
 * 负责初始化 ZMPush 推送 SDK。
 * 此任务在 uqid 获取成功后触发。
 */
class ManufacturerPushTask(
    private val app: Application
) : BaseInitTask(app, 0) {
    
    companion object {
        /**
         * Shared by all instances; once set, any later call to initPush only logs and returns.
         */
        private var initialized = false

        @JvmStatic
        fun setInitialized(value: Boolean) {
            initialized = value
        }

        @JvmStatic
        fun isInitialized(): Boolean = initialized
        
        fun initPush(app: Application) {
            if (initialized) {
                Log.e("ZMPush", "ManufacturerPushTask: initialized")
                return
            }
            PushMessage.setListener(object : PushListener {
                
                override fun onRegisterResult(context: Context, result: PushResult) {
                    LogUtil.d("ZMPush", "onRegisterResult: $result")
                    // The uqid is read from UserInfoStore when the callback fires, not captured
                    // when the listener is created.
                    val uqid = UserInfoStore.getStatisticsUqid(context)
                    val message = PushMessage2.buildRegisterMessage(uqid, app.packageName, result)
                    val command = SocketMessage("notification", message)
                    ZMSocketClient.sendMessage(command)
                    
                    BiAction.reportVendorPushInit(uqid, result)
                }
                
                override fun onDeeplinkClick(activity: Activity, info: DeeplinkInfo) {
                    PushNavigator.handlePushNavigation(activity, info)
                }
            })
            PushMessage.init(app)
            // Set only after init returns, so if init throws, the flag stays false and a later
            // call tries again.
            initialized = true
        }
    }
    
    override fun run() {
        initPush(app)
    }
}
