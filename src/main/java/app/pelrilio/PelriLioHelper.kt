/*
 * Loads a list of domestic IP strings in two repository calls: it first fetches a profile, then
 * syncs the list using that profile. Each step runs only if the previous one succeeded with
 * non-null data. Callers share one lazily created instance through the holder object.
 */
package app.pelrilio

import android.content.Context
import app.repository.PelriLioRepository
import com.galtenor.kxqp.network.result.ResultHelper
import logging.Logger

class PelriLioHelper {

    /**
     * The repository instance is fetched once and reused for every call to loadDomesticIps.
     */
    private val ipRepository = PelriLioRepository.getInstance()

    companion object {
        @JvmStatic
        fun getInstance() = SingletonHolder.getHelper()
    }

    private object SingletonHolder {
        @JvmField
        val helper: PelriLioHelper = PelriLioHelper()

        fun getHelper(): PelriLioHelper {
            return helper
        }
    }

    fun loadDomesticIps(context: Context): List<String> {
        // Stays an empty list when the profile fetch or the sync fails or returns null data, so
        // callers never receive null.
        var pelriLioList: List<String> = ArrayList()
        val ipProfile = ipRepository.getPelriLioProfile(context)
        if (ResultHelper.isSuccessful(ipProfile)) {
            val profileData = ipProfile.data
            Logger.d("PelriLioHelper", "PelriLioProfile: $profileData")
            profileData?.let { profile ->
                val result = ipRepository.syncPelriLioList(context, profile)
                if (ResultHelper.isSuccessful(result)) {
                    result.data?.let { domesticIps ->
                        pelriLioList = domesticIps
                        // first() and last() throw on an empty list, so the log line only runs
                        // when there is at least one entry.
                        if (pelriLioList.isNotEmpty()) {
                            Logger.d(
                                "PelriLioHelper",
                                "PelriLioList: size=${pelriLioList.size}, first=${pelriLioList.first()}, last=${pelriLioList.last()}",
                            )
                        }
                    }
                }
            }
        }
        return pelriLioList
    }
}
