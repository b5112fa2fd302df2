/*
 * A service action that refreshes configuration at most once a day, or when the app version
 * changes. launch sends a matching intent to SmtServService. handle then checks the stored time
 * and version before it calls UpdateConfigurationHelper.update, and init must have set the context
 * first.
 */
package com.galtenor.kxqp.service.configuration

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.android.app.util.info.AppInfoUtil
import com.android.service.base.ServiceAction
import com.galtenor.kxqp.SmtServService
import com.galtenor.kxqp.download.decorate.GameDownloadHandler
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.helper.UpdateConfigurationHelper
import kotlin.math.abs

/**
 * Description:配置项的更新动作。
 */
class ConfigurationUpdateAction : ServiceAction() {
    /**
     * Set by init and read by handle, so using it before init throws.
     */
    lateinit var mContext: Context

    override fun init(context: Context) {
        this.mContext = context
    }

    override fun onDestroy() {
    }

    override fun onCreate() {
    }

    override fun handle(msg: Intent?, action: String?, startId: Int): Boolean {
        // Returning false leaves intents for other actions unclaimed.
        if (!TextUtils.equals(action, GameDownloadHandler.buildAction(mContext, ".act.UpdateConfiguration"))) {
            return false
        }
        UpdateConfigurationHelper.prepare(mContext)
        val spUtils = SpUtils.getInstance(mContext, "sp_configuration")
        val lastUpdateTime = spUtils.getLong(
            "SP_KEY_LIST_UPDATE_CONFIGURATION_TIME", 0)
        val lastVersion = spUtils.getInt(
            "SP_KEY_LAST_UPDATE_CONFIGURATION_VER", 0)
        val currVersion = AppInfoUtil.getVersionCode(mContext)
        val currTime = System.currentTimeMillis()
        // 86400000 ms is 24 hours, and abs also triggers an update when the clock has moved back.
        // With no stored values, both default to 0, so the first run updates.
        if (abs(currTime - lastUpdateTime) > 86400000L
                || currVersion != lastVersion) {
            UpdateConfigurationHelper.update(mContext)
            spUtils.commitLong("SP_KEY_LIST_UPDATE_CONFIGURATION_TIME", currTime)
            spUtils.commitInt("SP_KEY_LAST_UPDATE_CONFIGURATION_VER", currVersion)
        }
        // Returns true for a matching action even when no update was needed.
        return true
    }

    companion object {
        @JvmStatic
        fun launch(context: Context) {
            LogUtil2.d("UpdateConfigurationAction", "updateConfiguration")
            val intent = Intent(GameDownloadHandler.buildAction(context, ".act.UpdateConfiguration"))
            intent.setClass(context, SmtServService::class.java)
            try {
                context.startService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
