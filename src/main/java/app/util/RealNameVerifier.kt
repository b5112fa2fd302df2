/*
 * Keeps a locally cached switch for ID-card verification. The switch is refreshed from the server
 * when the real-name check has not yet passed, for the account if logged in or for the device
 * otherwise. isIdCardVerifyEnabled only reads the cache. It returns the result of the last
 * successful response, or false before any has arrived.
 */
package app.util

import account.dialog.ApiConfig
import account.dialog.UserManager
import android.content.Context
import base.AppContextHolder
import com.galtenor.kxqp.RealNameSwitch
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.network.api.HttpApiManager
import com.galtenor.kxqp.network.result.ApiResult
import logging.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RealNameVerifier {

    /**
     * Created on first access from AppContextHolder, so that holder must be set before either
     * method touches sp.
     */
    private val sp by lazy {
        SpUtils.getInstance(AppContextHolder.get(), "sp_feature_switch")
    }
    @JvmStatic
    fun isIdCardVerifyEnabled(): Boolean {
        return sp.getBoolean("id_card_verify", false).also {
            Logger.d("DevicesUtil", "get useIdCardVerify=$it")
        }
    }

    /**
     * 请求实名认证状态
     */
    @JvmStatic
    fun requestRealNameVerify(context: Context) {
        // Logged-in users are checked against the account flag and logged-out use against the
        // device flag. A true flag skips the network request entirely.
        val realChecked = if(UserManager.isLoggedIn(context)) {
            SpUtils.getInstance(context, "sp_total_info").getBoolean(
                "SP_KEY_ACCOUNT_REAL_NAME_STATE", false
            )
        } else {
            SpUtils.getInstance(context, "sp_total_info").getBoolean(
                "SP_KEY_DEV_REAL_NAME_STATE", false
            )
        }

        if (realChecked){
            return
        }

        HttpApiManager.getHttpApi(
            context,
            baseUrl = ApiConfig.API_BASE_DOMAIN
        ).getIsOddSwitch().enqueue(object : Callback<ApiResult<RealNameSwitch>> {
            override fun onResponse(
                call: Call<ApiResult<RealNameSwitch>>,
                res: Response<ApiResult<RealNameSwitch>>
            ) {
                // Only a successful response with non-null data updates the switch: status 1
                // enables it and any other value disables it. A failed request leaves the old
                // value in place.
                if (res.isSuccessful() && res.body()?.data != null) {
                    sp.putBoolean(
                        "id_card_verify",
                        res.body()?.data?.status == 1
                    )
                }
            }

            override fun onFailure(call: Call<ApiResult<RealNameSwitch>>, t: Throwable) {
                Logger.d("DevicesUtil", "requestRealNameVerify: ${t.message}")
            }

        })
    }
}
