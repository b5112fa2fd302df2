/*
 * Makes blocking Retrofit calls to the API domain and wraps each outcome in an ApiResult, so each
 * method holds the calling thread until the reply arrives. Each fetch builds an HTTP API client
 * and executes one request. A non-2xx status becomes an error with the HTTP code and message, and
 * a body whose code is not 1 becomes an error with the server's msg; otherwise the data is
 * returned. The switch fetch and the friend check also save a boolean as a string in the
 * "sp_siyu_info" preferences, and the friend check pushes account ids into BiLoader preset params.
 * Exceptions become error results carrying the exception text.
 */
package app.repository

import account.dialog.ApiConfig
import android.content.Context
import app.log.Logger
import app.stats3.BiLoader
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.network.api.HttpApiManager
import com.galtenor.kxqp.network.result.ApiResult
import com.galtenor.kxqp.network.result.ResultHelper
import com.galtenor.kxqp.ui.data.model.CommonSwitch
import com.galtenor.kxqp.ui.data.model.GameOperation
import com.galtenor.kxqp.ui.data.model.SYBean
import com.galtenor.kxqp.ui.data.model.WXMiniProgramConfig
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

class SiYuRepository {

    /**
     * A Kotlin object is initialised on first access, so the shared repository is built the first
     * time instance is read.
     */
    object RepositoryHolder {
        val repository = SiYuRepository()
    }

    companion object {
        /**
         * Every read returns the same SiYuRepository.
         */
        val instance: SiYuRepository
            get() = RepositoryHolder.repository
    }

    fun fetchGameOperation(context: Context, gamePkgName: String): ApiResult<GameOperation> {
        val httpApi = HttpApiManager.getHttpApi(
            context, 10000, 10000, true, ApiConfig.API_BASE_DOMAIN
        )

        try {
            val execute: Response<ApiResult<GameOperation>> =
                httpApi.getGameOperation(gamePkgName).execute()

            if (!execute.isSuccessful) {
                return ResultHelper.error(execute.code(), execute.message())
            }

            val apiResult = execute.body()
            // Success needs a body whose code is exactly 1; a null body counts as failure.
            val success = apiResult?.code == 1
            if (!success) {
                return ResultHelper.error(execute.body()?.msg!!)
            }

            // The data may still be null here; it is passed through as it is.
            return ResultHelper.success(execute.body()?.data)
        } catch (e: Exception) {
            e.printStackTrace()
            return ResultHelper.error(e.toString())
        }
    }

    /**
     * Reads the common switch named "boostPrivateAttractSwitch", saves it to preferences and
     * returns it as a Boolean.
     */
    fun fetchLuckyDrawSwitch(context: Context): ApiResult<Boolean> {
        val httpApi = HttpApiManager.getHttpApi(
            context, baseUrl = ApiConfig.API_BASE_DOMAIN
        )

        try {
            val execute: Response<ApiResult<CommonSwitch>> =
                httpApi.getCommonSwitch("boostPrivateAttractSwitch").execute()

            if (!execute.isSuccessful) {
                return ResultHelper.error(execute.code(), execute.message())
            }

            val apiResult = execute.body()
            val success = apiResult?.code == 1

            if (!success) {
                return ResultHelper.error(execute.body()?.msg!!)
            }

            val data = execute.body()?.data
            val switch = data?.isSwitchOpen()
            // Only a non-null flag is saved and returned. A missing data object or a null flag
            // gives the "switch is null" error and leaves the saved value untouched.
            if (switch != null) {
                val spUtils = SpUtils.getInstance(context, "sp_siyu_info")
                // Saved as the text "true" or "false", not as a preference boolean.
                spUtils.commitString("SP_KEY_IS_LUCKY_DRAW_OPENED", switch.toString())
                return ResultHelper.success(switch)
            }

            return ResultHelper.error("switch is null")
        } catch (e: Exception) {
            e.printStackTrace()
            return ResultHelper.error(e.toString())
        }
    }

    /**
     * The keys are sent in a JSON body built by buildJsonRequestBody.
     */
    fun fetchWXMiniProgramConfig(context: Context, vararg wxKeys: String): ApiResult<WXMiniProgramConfig> {
        val httpApi = HttpApiManager.getHttpApi(
            context, 10000, 10000, true, ApiConfig.API_BASE_DOMAIN
        )

        try {
            val execute: Response<ApiResult<WXMiniProgramConfig>> =
                httpApi.getWXMiniProgramConfig(buildJsonRequestBody(*wxKeys)).execute()

            if (!execute.isSuccessful) {
                return ResultHelper.error(execute.code(), execute.message())
            }

            val apiResult = execute.body()
            val success = apiResult?.code == 1

            if (!success) {
                return ResultHelper.error(execute.body()?.msg!!)
            }

            return ResultHelper.success(execute.body()?.data)
        } catch (e: Exception) {
            e.printStackTrace()
            return ResultHelper.error(e.toString())
        }
    }

    /**
     * Example: args "a" and "b" give {"key":["a","b"]}. With no args the content stays empty, so
     * an empty body is sent with the JSON media type.
     */
    fun buildJsonRequestBody(vararg args: String): RequestBody {
        var jsContent = ""
        val jsonObject = JSONObject()
        val jsonArray = JSONArray()
        if (args.isNotEmpty()) {
            for (str in args) {
                jsonArray.put(str)
            }

            try {
                jsonObject.put("key", jsonArray)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            jsContent = jsonObject.toString()
        }

        // Logs the exact body text, which is empty when no args were given.
        Logger.i("SiYuRepository", "getRequestBody: jsContent  $jsContent")

        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), jsContent)
    }

    /**
     * Asks the server whether the friend has been added. On a non-null answer it saves the flag
     * and forwards four account ids to BiLoader before returning it.
     */
    fun checkWeComFriend(context: Context): ApiResult<Boolean> {
        val httpApi = HttpApiManager.getHttpApi(
            context, baseUrl = ApiConfig.API_BASE_DOMAIN
        )

        try {
            val execute: Response<ApiResult<SYBean>> = httpApi.hasAddedWeComFriend().execute()

            if (!execute.isSuccessful) {
                return ResultHelper.error(execute.code(), execute.message())
            }

            val apiResult = execute.body()
            val success = apiResult?.code == 1
            if (!success) {
                return ResultHelper.error(execute.body()?.msg!!)
            }
            val sybean = execute.body()?.data
            val has = sybean?.isHas()
            if (has != null) {
                // Uses the same preferences file as the lucky-draw switch, under its own key.
                val spUtils = SpUtils.getInstance(context, "sp_siyu_info")
                spUtils.commitString("SP_KEY_IS_WECOM_FRIEND", has.toString())

                // The ids are passed on as they are, null included
                val userExternalId = sybean?.user_external_id
                // Each id is set twice: once as a user preset param with an "acc_" key and once as
                // a public preset param with a "sy_" key.
                BiLoader.setUserPresetParam("acc_user_external_id", userExternalId)
                BiLoader.setPublicPresetParam("sy_user_external_id", userExternalId)
                val userUnionId = sybean?.user_union_id
                BiLoader.setUserPresetParam("acc_user_union_id", userUnionId)
                BiLoader.setPublicPresetParam("sy_user_union_id", userUnionId)
                val userAccountId = sybean?.user_account_id
                BiLoader.setUserPresetParam("acc_user_account_id", userAccountId)
                BiLoader.setPublicPresetParam("sy_user_account_id", userAccountId)
                val userCorpId = sybean?.user_corp_id
                BiLoader.setUserPresetParam("acc_user_corp_id", userCorpId)
                BiLoader.setPublicPresetParam("sy_user_corp_id", userCorpId)

                return ResultHelper.success(has)
            } else {
                // A null flag saves nothing and sets no preset params.
                return ResultHelper.error("has is null")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ResultHelper.error(e.toString())
        }
    }
}
