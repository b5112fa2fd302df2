/*
 * Handles the update-configuration action: start() sends its intent to SmtServService, and
 * handle(), after onCreate has set mContext, refreshes configuration on each matching intent. A
 * second, interval update runs only when over a day separates now from the stored time or the
 * stored version differs; both values are kept in sp_configuration.
 */
package app.actions

import app.base.ActionBase
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.boot.UpdateConfigurationHelper
import app.download2.GameDecorator
import app.info.ApkInfo
import com.galtenor.kxqp.SmtServService
import com.galtenor.kxqp.gs.util.SpUtils
import logging.Logger

/**
 * 更新一些配置信息
 */
class UpdateConfigurationAction : ActionBase() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            Logger.d("UpdateConfigurationAction", "updateConfiguration")
            // start() and handle() build the action name the same way, so both must keep the same
            // suffix to match.
            val it = Intent(GameDecorator.createActionName(context, ".act.UpdateConfiguration"))
            it.setClass(context, SmtServService::class.java)
            try {
                context.startService(it)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    lateinit var mContext: Context

    override fun handle(intent: Intent?, action: String?, type: Int): Boolean {
        return if (TextUtils.equals(action, GameDecorator.createActionName(mContext, ".act.UpdateConfiguration"))) {
            UpdateConfigurationHelper.updateConfiguration(mContext)

            val spInfo = SpUtils.getInstance(mContext, "sp_configuration")
            val updateTime = spInfo.getLong("SP_KEY_LIST_UPDATE_CONFIGURATION_TIME", 0L)
            val lastVer = spInfo.getInt("SP_KEY_LAST_UPDATE_CONFIGURATION_VER", 0)
            val curVer = ApkInfo.getApkVersionCode(mContext)
            val curTime = System.currentTimeMillis()

            Logger.d("UpdateConfigurationAction", "updateIntervalConfiguration, currentVer=$curVer, lastVer=$lastVer")
            //一天或者版本号不同就需要更新
            if ((Math.abs(curTime - updateTime) > 1000L * 60 * 60 * 24) || (curVer != lastVer)) {
                // Example: on first run the stored time is 0, far beyond 86,400,000 ms, so this
                // runs; abs also triggers it after the clock moves back more than a day.
                UpdateConfigurationHelper.updateIntervalConfiguration(mContext)

                // Time and version are saved only after the interval update returns, so if it
                // throws, it is retried on the next intent.
                spInfo.commitLong("SP_KEY_LIST_UPDATE_CONFIGURATION_TIME", curTime)
                spInfo.commitInt("SP_KEY_LAST_UPDATE_CONFIGURATION_VER", curVer)
            }
            true
        } else {
            false
        }
    }

    override fun onCreate(context: Context) {
        this.mContext = context
    }

    override fun onDestroy() {}

    override fun onStart() {

    }
}
