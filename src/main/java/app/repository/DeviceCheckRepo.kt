/*
 * Checks the current device against the server and wraps the outcome in an ApiResult, using one
 * shared instance held by the nested Holder object.
 */
package app.repository

import account.dialog.ApiConfig
import android.content.Context
import com.galtenor.kxqp.network.api.HttpApiManager
import com.galtenor.kxqp.network.result.ApiResult
import com.galtenor.kxqp.network.result.ResultHelper
import com.galtenor.kxqp.ui.data.model.DeviceBean

class DeviceCheckRepo {

    companion object {

        fun getInstance(): DeviceCheckRepo {
            return Holder.getInstance()
        }
    }

    object Holder {
        private val instance: DeviceCheckRepo = DeviceCheckRepo()

        fun getInstance(): DeviceCheckRepo {
            return instance
        }
    }

    fun checkDevice(context: Context): ApiResult<DeviceBean> {
        val api = HttpApiManager.getHttpApi(context, baseUrl = ApiConfig.API_BASE_DOMAIN)
        try {
            val apiResponse = api.checkDevice().execute()
            return if (apiResponse.isSuccessful) {
                // A body code of 1 gives success with the body data. Any other code gives an error
                // with the body message. A failed HTTP status gives an error with its status code
                // and message.
                if (apiResponse.body() != null && 1 == apiResponse.body()!!.code) {
                    ResultHelper.success(apiResponse.body()?.data)
                } else {
                    // A null body or message throws here, and the catch below turns that into an
                    // error carrying the exception text.
                    ResultHelper.error(apiResponse.body()?.msg!!)
                }
            } else {
                ResultHelper.error(apiResponse.code(), apiResponse.message())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ResultHelper.error(e.toString())
        }
    }
}
