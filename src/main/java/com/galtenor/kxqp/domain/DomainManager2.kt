/*
 * Keeps the current domain in a SpUtils store and tracks whether a domain has passed verification.
 * Reading domain falls back to DEFAULT_DOMAIN when nothing is stored and writes that default back,
 * so later reads find a stored value. setAvailableDomain and markChecked both set checked, but
 * only setAvailableDomain can persist a domain. One shared instance comes from the double-checked
 * getInstance.
 */
package com.galtenor.kxqp.domain

import android.content.Context
import com.galtenor.kxqp.gs.util.SpUtils

/**
 * Description：管理域名，包括获取，保存等
 */
class DomainManager2 private constructor(context: Context) {

    private val sp: SpUtils = SpUtils.getInstance(context, SP_NAME)

    /** 是否已通过client验证 */
    var checked = false
        /**
         * checked only moves from false to true, because nothing in the class resets it.
         */
        private set

    /**
     * 获取当前有效域名，sp中为空时使用默认域名
     */
    val domain: String
        get() {
            var domain = storedDomain
            // An empty string means nothing is stored, since storedDomain reads with "" as its
            // default.
            if (domain.isEmpty()) {
                domain = DEFAULT_DOMAIN
                //赋值默认域名到sp sp_domain
                saveDomain(domain)
            }
            return domain
        }

    /**
     * 获取存储的域名
     */
    val storedDomain: String
        get() = sp.getString(SP_KEY_MAIN_DOMAIN, "")

    fun saveDomain(newDomain: String) {
        // Empty values are ignored, so this method cannot clear the stored domain.
        if (newDomain.isNotEmpty()) {
            sp.commitString(SP_KEY_MAIN_DOMAIN, newDomain)
        }
    }

    /**
     * 设置可用域名
     * @param save 是否需要保存到sp便于后续使用
     */
    fun setAvailableDomain(availableDomain: String, save: Boolean) {
        if (save) {
            saveDomain(availableDomain)
        }
        // checked becomes true even when save is false, so the domain returned by domain may still
        // be the earlier one.
        checked = true
    }

    /** 直接通过验证 */
    fun markChecked() {
        checked = true
    }

    companion object {
        private const val SP_NAME = "sp_domain"
        private const val SP_KEY_MAIN_DOMAIN = "SP_KEY_MAIN_DOMAIN" //缓存的域名
        /**
         * 默认域名
         */
        private const val DEFAULT_DOMAIN = "main-domain.example"
        @Volatile
        private var instance: DomainManager2? = null

        fun getInstance(context: Context): DomainManager2 {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = createInstance(context)
                    }
                }
            }
            return instance!!
        }

        private fun createInstance(context: Context): DomainManager2 {
            return DomainManager2(context)
        }

    }
}
