/*
 * Fetches pre-VIP data synchronously and maps the outcome to an ApiResult, behind one shared
 * instance.
 */
package app.repository

import android.content.Context
import account.dialog.ApiConfig
import com.galtenor.kxqp.network.api.HttpApiManager
import com.galtenor.kxqp.network.result.ApiResult
import com.galtenor.kxqp.network.result.ResultHelper
import com.galtenor.kxqp.ui.data.model.PreVipBean

class PreVipRepository {

    companion object {
        fun getInstance(): PreVipRepository {
            return SingletonHolder.repository
        }
    }

    fun fetchPreVip(context: Context): ApiResult<PreVipBean> {
        val httpApi = HttpApiManager.getHttpApi(
            context = context,
            baseUrl = ApiConfig.API_BASE_DOMAIN
        )
        // execute() blocks the calling thread. Any exception, including one thrown while mapping
        // the response, becomes an error result holding its text.
        return try {
            val result = httpApi.getPreVip().execute()
            if (result.isSuccessful) {
                val body = result.body()
                // Only a body code of 1 counts as success. Other codes yield the body's msg, and
                // HTTP failures yield the status code and message.
                if (body?.code == 1) {
                    ResultHelper.success(body.data)
                } else {
                    ResultHelper.error(result.body()?.msg!!)
                }
            } else {
                ResultHelper.error(result.code(), result.message())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ResultHelper.error(e.toString())
        }
    }
    private object SingletonHolder {
        val repository = PreVipRepository()
    }
}
