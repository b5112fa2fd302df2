/*
 * Keeps the domain that the app's server URLs are built on and swaps it for a backup domain from
 * the server when requests to it fail. At construction it loads the main domain from DomainStore,
 * and changeBaseDomain rebuilds Api, ApiConfig and ServerUrls and then restarts statistics.
 * checkUrl moves untrusted URLs onto currentDomain. fetchAvailableDomain asks the server only when
 * the failing URL's parent domain is the current one and the store has not been marked checked.
 * One shared instance is created lazily with double-checked locking.
 */
package com.galtenor.kxqp.domain

import android.content.Context

import com.galtenor.kxqp.domain.model.DomainRecord
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.network.Api
import com.galtenor.kxqp.network.api.HttpApiManager
import com.galtenor.kxqp.network.result.ResultHelper

import app.domain.DomainStore
import app.domain.DomainUtil

import account.dialog.ApiConfig

import app.util.ServerUrls

import app.stats3.StatisticsInitializer

import appcontext.AppContextHolder

import logging.Logger

import java.io.IOException

/**
 * 域名管理器
 * <p>
 */
class DomainManager private constructor(context: Context) {
    /**
     * newInstance passes the application context when it is non-null, so this normally does not
     * hold an Activity.
     */
    private val mContext = context

    /** 本地域名仓库 */
    private val mDomainRepository: DomainStore = DomainStore.getInstance(mContext)
    /** 远程拉取域名 */
    private val mDomainFetcher: DomainFetcher = DomainFetcher.getInstance(mContext)

    /** 当前使用的域名 */
    @Volatile
    private var currentDomain = ""

    /**
     * This runs after the property initializers above, so mDomainRepository already exists when
     * getDefaultDomain reads it.
     */
    init {
        getDefaultDomain()
    }

    private fun changeBaseDomain() {
        // Nothing happens when the domain is empty or already applied, so calling this again with
        // the same domain is a no-op.
        if (currentDomain.isNotEmpty() && currentDomain != ServerUrls.domain) {
            Logger.d(TAG, "changeBaseDomain, Domain=${currentDomain}")
            Api.clear()
            ApiConfig.domainSuffix = currentDomain
            ApiConfig.initUrls()
            // The guard above compares against this value, so it must be set for a repeated call
            // to return early.
            ServerUrls.domain = currentDomain
            ServerUrls.initUrls()
            ThreadPool.statistic {
                StatisticsInitializer.initStatistics(mContext)
            }
        }
    }

    private fun getDefaultDomain() {
        // If the store returns an empty string, currentDomain stays empty and the URLs are not
        // rebuilt.
        currentDomain = mDomainRepository.getMainDomain()
        Logger.d(TAG, "getDefaultDomain, currentDomain=${currentDomain}")
        changeBaseDomain()
    }

    /**
     * Trusted URLs are returned unchanged, and all other URLs get their domain replaced with
     * currentDomain.
     */
    fun checkUrl(originUrl: String): String {
        if (DomainUtil.isTrustedUrl(originUrl)) {
            return originUrl
        }
        return DomainUtil.replaceUrlDomain(originUrl, currentDomain)
    }

    fun detectCurrentDomain() {
        // The request runs in the background with 5000 ms timeouts. Its response is discarded and
        // failures are only printed.
        ThreadPool.io {
            try {
                Logger.d(TAG, "begin detectCurrentDomain.")
                HttpApiManager.getHttpApi(mContext, 5000L, 5000L, true, "https://service.example").detectDomain().execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 从服务器拉取备份域名
     */
    @Throws(IOException::class)
    @Synchronized
    fun fetchAvailableDomain(invalidUrl: String, exception: String): String {
        // Because the method is synchronized, concurrent failures run one at a time. A caller that
        // waited while another switched the domain takes the branch below and makes no server
        // call.
        Logger.d(TAG, "fetchAvailableDomain(), invalidUrl=${invalidUrl}")
        if (DomainUtil.isTrustedUrl(invalidUrl)) {
            Logger.d(TAG, "${invalidUrl} is ignore.")
            return invalidUrl
        }
        val invalidDomain = DomainUtil.getParentDomain(invalidUrl)
        // Example: currentDomain is already the backup and a request to the old domain fails. The
        // URL is rewritten to the backup without fetching.
        if (currentDomain != invalidDomain) {
            Logger.d(TAG, "currentDomain ${currentDomain} != invalidDomain.")
            return checkUrl(invalidUrl)
        }
        // Once the store is marked checked, no later call reaches the server.
        if (mDomainRepository.isDomainChecked()) {
            Logger.d(TAG, "hasSetNewDomain: ${currentDomain} ")
            return checkUrl(invalidUrl)
        }

        Logger.d(TAG, "begin fetchAvailableDomain from server, invalidUrl=${invalidUrl}")
        // This is a blocking fetch on the caller's thread, which is why IOException is declared.
        val result = mDomainFetcher.fetchDomain(DomainRecord(invalidDomain, exception))
        Logger.d(TAG, "end fetchAvailableDomain from server, availableDomain=${result}")
        // On an unsuccessful result neither currentDomain nor the store changes, so the next
        // failure tries the fetch again.
        if (ResultHelper.isSuccessful(result)) {
            val backupDomain = result.data
            if (!backupDomain?.domain.isNullOrEmpty()) {
                currentDomain = backupDomain?.domain!!
                changeBaseDomain()
                Logger.d(TAG, "fetch new availableDomain: ${currentDomain} ")
                mDomainRepository.setAvailableDomain(currentDomain, backupDomain.isEnabled)
            } else {
                Logger.d(TAG, "fetch new availableDomain but empty")
                // An empty backup marks the store as checked, which stops further fetches.
                mDomainRepository.markDomainChecked()
            }
        }
        return checkUrl(invalidUrl)
    }

    companion object {
        const val TAG = "DomainManager"

        @Volatile
        private var INSTANCE: DomainManager? = null

        @JvmStatic
        fun getInstance(): DomainManager = run {
            return getDefaultInstance()
        }

        @JvmStatic
        fun getInstance(context: Context): DomainManager = run {
            return getInstance2(context)
        }

        /**
         * 另起一个实例
         */
        fun newInstance(context: Context): DomainManager {
            // This bypasses the shared INSTANCE and creates a separate manager that reruns the
            // init steps.
            return DomainManager(context.applicationContext ?: context)
        }

        fun getDefaultInstance(): DomainManager {
            return getInstance2(AppContextHolder.getApplication())
        }

        fun getInstance2(context: Context): DomainManager {
            // The context is used only on first creation, and later calls ignore it.
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = DomainManager.newInstance(context)
                    }
                }
            }
            return INSTANCE!!
        }
    }
}
