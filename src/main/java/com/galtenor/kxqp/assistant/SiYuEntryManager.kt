/*
 * Tracks which business entry keys count as open. It keeps them in an in-memory set inside a
 * singleton, backed by a stored string set and mirrored to LiveData. Reads load the stored set on
 * first use, which they detect by the "-1" placeholder. getAllSiYuEntries fetches config on the IO
 * dispatcher, saves every returned key and then reloads, so memory and LiveData follow the stored
 * copy.
 */
package com.galtenor.kxqp.assistant

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.helper.SiYuHelper
import com.galtenor.kxqp.network.result.ResultHelper
import com.galtenor.kxqp.ui.repository.SiYuRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 四域业务入口管理类
 * 管理四域业务入口的打开状态，确保返回数据时能获取到已打开的入口信息
 */
class SiYuEntryManager private constructor(context: Context) {

    /**
     * Only the application context is kept, because the static singleton lives longer than any
     * context passed to getInstance.
     */
    private val appContext: Context = context.applicationContext

    // 已打开的业务入口集合
    private var openedEntries: HashSet<String> = hashSetOf("-1") // 初始值为"-1"，表示尚未加载

    companion object {
        @Volatile
        private var INSTANCE: SiYuEntryManager? = null

        fun getInstance(context: Context): SiYuEntryManager {
            // Double-checked locking: once the volatile field is set, the lock is skipped. The
            // second check inside synchronized stops two threads from each creating an instance.
            // Context arguments on later calls are ignored.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: createInstance(context).also { INSTANCE = it }
            }
        }

        private fun createInstance(context: Context): SiYuEntryManager {
            return SiYuEntryManager(context)
        }
    }

    // LiveData用于观察数据变化
    val openedEntriesLiveData = MutableLiveData<HashSet<String>>()

    /**
     * 检查指定的业务入口是否已打开
     */
    fun isEntryOpened(wxKey: String): Boolean {
        // 尚未加载时读取数据
        ensureOpenedEntriesLoaded()
        return openedEntries.contains(wxKey)
    }

    /**
     * 检查指定的业务入口是否启用
     */
    fun isEntryEnabled(wxKey: String): Boolean {
        // 四域开启时不启用入口，否则取决于入口是否已打开
        return if (SiYuHelper.isSiYuEnabled(appContext)) {
            // When isSiYuEnabled is true, every key reports disabled and the stored set is never
            // loaded.
            false
        } else {
            isEntryOpened(wxKey)
        }
    }

    /**
     * 确保已加载的业务入口数据
     */
    private fun ensureOpenedEntriesLoaded() {
        // The placeholder is gone after the first load even if the stored set is empty, so later
        // calls skip loading until reloadOpenedEntries or a fetch runs it again.
        if (openedEntries.contains("-1")) {
            loadOpenedEntries()
        }
    }

    /**
     * 保存已打开的业务入口
     */
    private fun saveOpenedEntries(openedEntries: HashSet<String>) {
        val sp = SpUtils.getInstance(appContext, "sp_siyu_info")
        sp.putSet("SP_KEY_SIYU_OPENED_ENTIRES_SET", openedEntries)
    }

    /**
     * 加载已打开的业务入口
     */
    private fun loadOpenedEntries() {
        val sp = SpUtils.getInstance(appContext, "sp_siyu_info")
        val entries = sp.getSet("SP_KEY_SIYU_OPENED_ENTIRES_SET", hashSetOf())
        // Wrapping the result in a new HashSet makes the in-memory set separate from the set the
        // preferences helper returned.
        setOpenedEntries(HashSet(entries))
    }

    /**
     * 设置已打开的业务入口
     */
    private fun setOpenedEntries(entries: HashSet<String>) {
        // The field is replaced rather than mutated. postValue lets this run on the IO coroutine,
        // and observers get the set later on the main thread.
        this.openedEntries = entries
        // 同时更新LiveData
        openedEntriesLiveData.postValue(entries)
    }

    /**
     * 重新加载已打开的业务入口数据
     */
    fun reloadOpenedEntries() {
        loadOpenedEntries()
    }

    /**
     * 获取默认的入口Key列表
     * 用于接口调用
     */
    private fun getDefaultEntryKeys(): Array<String> {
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

    /**
     * 获取所有四域业务入口的开启状态
     * 使用getWxMiniProgramConfig接口一次性获取所有业务入口的开启状态
     */
    fun getAllSiYuEntries() {
        // 使用全局作用域在Dispatchers.IO中请求接口
        GlobalScope.launch(Dispatchers.IO) {
            // 获取默认入口Key列表
            val defaultKeys = getDefaultEntryKeys()

            // 调用接口获取所有业务入口的开启状态
            val response = SiYuRepository.getInstance().getWxMiniProgramConfig(
                appContext,
                *defaultKeys
            )
            // On failure or a null list nothing is saved, so the previous open set stays.
            if (ResultHelper.isSuccess(response) && response.data != null) {
                // 处理接口返回的数据
                val data = response.data
                data?.list?.let { list ->
                    val enabledEntries = HashSet<String>()
                    // 遍历业务入口配置，收集所有启用的入口
                    for (item in list) {
                        // Every returned item's key is added without checking any other field, so
                        // the response list alone decides which entries are open.
                        enabledEntries.add(item.key)
                    }
                    // 保存到SharedPreferences
                    saveOpenedEntries(enabledEntries)
                    // 重新加载并设置已打开的业务入口
                    reloadOpenedEntries()
                }
            }
        }
    }
}
