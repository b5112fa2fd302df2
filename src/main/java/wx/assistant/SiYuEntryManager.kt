/*
 * Tracks which WeChat entry keys the server has turned on, caches them in shared preferences and
 * exposes them in memory and through LiveData. A single instance comes from getOrCreate.
 * fetchAllEntries asks the server about all known keys, saves the keys it returns and reloads
 * them, which posts the new set to entriesLiveData. isEntryOpened loads the stored set on first
 * use, and isEntryVisible also hides every entry while SiYuHelper reports WeCom group eligibility.
 */
package wx.assistant

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.boot.SiYuHelper
import app.repository.SiYuRepository
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.network.result.ResultHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SiYuEntryManager(context: Context) {
    /**
     * Holding the application context keeps the singleton from retaining an activity.
     */
    private val appContext = context.applicationContext
    /**
     * The single "-1" element marks the set as not yet loaded. Any load replaces the whole set, so
     * an empty stored set still counts as loaded and is not read again.
     */
    private var openedEntries: HashSet<String> = hashSetOf("-1")
    val entriesLiveData = MutableLiveData<HashSet<String>>()

    companion object {
        private fun createInstance(context: Context): SiYuEntryManager {
            return SiYuEntryManager(context)
        }

        @Volatile
        private var instance: SiYuEntryManager? = null

        fun getOrCreate(context: Context): SiYuEntryManager {
            // Double-checked locking on the volatile field: the first caller's context creates the
            // instance, and later contexts are ignored.
            return instance ?: synchronized(this) {
                instance ?: createInstance(context).also { instance = it }
            }
        }
    }

    fun loadIfUnset() {
        if (openedEntries.contains("-1")) {
            loadOpenedEntries()
        }
    }

    fun fetchAllEntries() {
        GlobalScope.launch(Dispatchers.IO) {
            val siYuRepository = SiYuRepository.instance
            // All ten keys are requested in one call; a key missing from the returned list is left
            // out of the saved set and so reads as closed.
            val response = siYuRepository.fetchWXMiniProgramConfig(
                this@SiYuEntryManager.appContext,
                *this@SiYuEntryManager.getWxKeys()
            )
            val payload = response.data
            // On an unsuccessful response, missing data or a null list, both the saved set and the
            // in-memory set stay unchanged.
            if (ResultHelper.isSuccessful(response) && payload != null) {
                val entryList = payload.list
                if (entryList != null) {
                    val entryKeys = HashSet<String>()
                    for (i in entryList) {
                        entryKeys.add(i.key)
                    }
                    this@SiYuEntryManager.persistOpenedEntries(entryKeys)
                    this@SiYuEntryManager.reloadOpenedEntries()
                }
            }
        }
    }

    private fun getWxKeys(): Array<String> {
        return arrayOf(
            "chakanweianzhuang",
            "changjianwenti",
            "xiaozhushou",
            "banner",
            "personalpage",
            "vipbought",
            "identification",
            "detail_gamecdk",
            "detail_addgroup",
            "end_game_addgroup"
        )
    }

    private fun loadOpenedEntries() {
        val set = SpUtils.getInstance(this@SiYuEntryManager.appContext, "sp_siyu_info")
            .getSet("SP_KEY_SIYU_OPENED_ENTIRES_SET", HashSet<String>())
        // The stored set is copied into a new HashSet before it is kept.
        this@SiYuEntryManager.setOpenedEntries(HashSet<String>(set))
    }

    fun isEntryOpened(wxKey: String): Boolean {
        loadIfUnset()
        return this@SiYuEntryManager.openedEntries.contains(wxKey)
    }

    fun isEntryVisible(wxKey: String): Boolean {
        return !SiYuHelper.isEligibleForWeComGroup(this@SiYuEntryManager.appContext) && this@SiYuEntryManager.isEntryOpened(
            wxKey
        )
    }

    private fun setOpenedEntries(entries: HashSet<String>) {
        this@SiYuEntryManager.openedEntries = entries
        // postValue may be called off the main thread, as fetchAllEntries does from its IO
        // coroutine; observers receive the set on the main thread.
        this@SiYuEntryManager.entriesLiveData.postValue(entries)
    }

    fun reloadOpenedEntries() {
        this@SiYuEntryManager.loadOpenedEntries()
    }

    private fun persistOpenedEntries(set: HashSet<String>) {
        SpUtils.getInstance(this@SiYuEntryManager.appContext, "sp_siyu_info")
            .putSet("SP_KEY_SIYU_OPENED_ENTIRES_SET", set)
    }
}
