/*
 * Loads the "zsReplicateCfg" common switch once on a background coroutine and keeps it in memory
 * as a Turbo. The count and threshold getters fall back to 6 and 0.02 until a load has succeeded.
 */
package app.repository

import account.dialog.ApiConfig
import android.content.Context
import android.util.Log
import com.galtenor.kxqp.network.api.HttpApiManager
import com.galtenor.kxqp.ui.data.model.Turbo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object TurboRepo {

    /**
     * Stays null until a load succeeds and is never cleared afterwards, so later fetchTurbo calls
     * return at once.
     */
    @Volatile
    private var turbo: Turbo? = null

    /**
     * True while a request is running, so repeat calls during that time do nothing.
     */
    @Volatile
    private var fetching = false

    @JvmStatic
    fun fetchTurbo(context: Context) {
        if (turbo != null) return
        if (fetching) return

        // Set before launch, so a call made while the coroutine is still pending also returns
        // early.
        fetching = true
        GlobalScope.launch {
            val httpApi = HttpApiManager.getHttpApi(
                context, baseUrl = ApiConfig.API_BASE_DOMAIN
            )
            try {
                val execute = httpApi.getCommonSwitch("zsReplicateCfg").execute()
                if (execute.isSuccessful && execute.body()?.code == 1) {
                    val switchJson = execute.body()?.data?.switchJson
                    // A null or empty switchJson leaves turbo null, so a later fetchTurbo call
                    // tries again.
                    if (!switchJson.isNullOrEmpty()) {
                        turbo = Turbo(switchJson)
                    }
                }
                // Cleared on both the success and exception paths, so a failed or empty fetch can
                // be retried.
                fetching = false
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("TurboRepo", "fetchTurbo: $e")
                fetching = false
            }
            Log.i("TurboRepo", "fetchTurbo: $turbo")
        }
    }

    @JvmStatic
    fun getCount(): Int {
        return turbo?.getCount() ?: 6
    }

    @JvmStatic
    fun getThreshold(): Double {
        return turbo?.getThreshold() ?: 0.02
    }
}
