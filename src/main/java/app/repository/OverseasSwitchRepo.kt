/*
 * Fetches the "boostPkgUpdateSwitch" common switch from the server, saves it in the
 * "sp_configuration" preferences and returns it as an ApiResult, through one shared instance held
 * by Holder.
 */
package app.repository

import account.dialog.ApiConfig
import android.content.Context
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.network.api.HttpApiManager
import com.galtenor.kxqp.network.result.ApiResult
import com.galtenor.kxqp.network.result.ResultHelper

class OverseasSwitchRepo {

    companion object {

        fun getInstance(): OverseasSwitchRepo {
            return Holder.getInstance()
        }
    }

    object Holder {
        private val instance: OverseasSwitchRepo = OverseasSwitchRepo()

        fun getInstance(): OverseasSwitchRepo {
            return instance
        }
    }

    fun updateOverseasGamesSwitch(context: Context): ApiResult<Boolean> {
        val api = HttpApiManager.getHttpApi(context, baseUrl = ApiConfig.API_BASE_DOMAIN)
        try {
            val apiResponse = api.getCommonSwitch("boostPkgUpdateSwitch").execute()
            return if (apiResponse.isSuccessful) {
                // Only a body code of 1 with a non-null switch value is saved and returned as
                // success. A null value gives the "switch is null" error and leaves the saved flag
                // unchanged.
                if (apiResponse.body() != null && 1 == apiResponse.body()!!.code) {
                    val switchOpen: Boolean? = apiResponse.body()?.data?.isSwitchOpen()
                    if (switchOpen != null) {
                        SpUtils.getInstance(context, "sp_configuration")
                            .commitBoolean("SP_KEY_CAN_UPDATE_OVERSEAS_GAMES", switchOpen)
                        ResultHelper.success(switchOpen)
                    } else {
                        ResultHelper.error("switch is null")
                    }
                } else {
                    ResultHelper.error(apiResponse.body()?.msg!!)
                }
            } else {
                // An unsuccessful HTTP status returns its code and message. Any exception,
                // including one thrown above for a null body or message, becomes an error holding
                // the exception text.
                ResultHelper.error(apiResponse.code(), apiResponse.message())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ResultHelper.error(e.toString())
        }
    }
}
