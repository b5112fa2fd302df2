/*
 * Fetches the float view configuration from the API base domain with a blocking call and wraps it
 * in an ApiResult, so callers get either success with the config or an error carrying a message or
 * HTTP status. One instance is shared through a holder object that is created lazily.
 */
package app.repository

import android.content.Context
import account.dialog.ApiConfig
import com.galtenor.kxqp.network.api.HttpApiManager
import com.galtenor.kxqp.network.result.ApiResult
import com.galtenor.kxqp.network.result.ResultHelper
import com.galtenor.kxqp.ui.data.model.FloatViewConfig

class FloatViewRepository private constructor() {

    fun fetchFloatViewConfig(context: Context): ApiResult<FloatViewConfig> {
        val api = HttpApiManager.getHttpApi(context, baseUrl = ApiConfig.API_BASE_DOMAIN)
        return try {
            val response = api.getFloatViewConfig().execute()
            if (response.isSuccessful()) {
                // Only body code 1 yields the data. Any other code returns straight out of the
                // whole method with the server's msg, so only code 1 reaches the null check below.
                val code = if (response.body()?.code == 1) {
                    response.body()?.data
                } else {
                    return ResultHelper.error(response.body()?.msg!!)
                }
                if (code != null) {
                    ResultHelper.success(code)
                } else {
                    ResultHelper.error("data is null")
                }
            } else {
                ResultHelper.error(response.code(), response.message())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ResultHelper.error(e.toString())
        }
    }

    companion object {
        fun getInstance() = SingletonHolder.INSTANCE
    }
    private object SingletonHolder {
        val INSTANCE = FloatViewRepository()
    }
}
