/*
 * Asks a fixed backup endpoint for a backup domain, posting a product id, error text and domain,
 * and returns the answer wrapped in an ApiResult. One process-wide instance is created lazily and
 * keeps the Context used to build each service. If the backup host cannot be resolved, a domain
 * list is fetched and the request is retried once against a URL rebuilt from that domain. Any
 * other failure leaves the error result set at the start.
 */
package com.galtenor.kxqp.domain

import android.content.Context
import com.galtenor.kxqp.domain.model.BackupDomain
import com.galtenor.kxqp.domain.model.DomainRecord
import com.galtenor.kxqp.domain.service.DomainServiceFactory
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.network.result.ApiResult
import com.galtenor.kxqp.network.result.ResultHelper
import okhttp3.FormBody
import okhttp3.RequestBody
import java.io.IOException
import java.net.UnknownHostException

class DomainFetcher private constructor(private val context: Context) {
    companion object {
        @Volatile
        private var instance: DomainFetcher? = null

        fun getInstance(context: Context): DomainFetcher {
            // The second null check inside the lock stops two racing threads from each creating an
            // instance; the Context passed on the first call is kept and later ones are ignored.
            return instance ?: synchronized(this) {
                instance ?: createFetcher(context).also { instance = it }
            }
        }

        private fun createFetcher(context: Context): DomainFetcher {
            return DomainFetcher(context)
        }
    }

    @Throws(IOException::class)
    fun fetchDomain(de: DomainRecord): ApiResult<BackupDomain> {
        // Replaced only after a successful response, so every other path returns this error.
        var result: ApiResult<BackupDomain> = ResultHelper.error("fetch error")
        val service = DomainServiceFactory.createService(
            context, 15 * 1000L, 15 * 1000L,
            "https://backup.example/"
        )
        // Built once so the retry below can reuse the same form.
        val param: RequestBody = FormBody.Builder()
            .add("productId", de.productId)
            .add("exception", de.exception)
            .add("domain", de.domain)
            .build()
        try {
            // execute() is synchronous, so the calling thread blocks until a response or an
            // exception.
            val execute = service.requestBackupDomain(param).execute()
            if (execute.isSuccessful) {
                result = ResultHelper.success(execute.body()?.data!!)
            }
        } catch (e: UnknownHostException) {
            LogUtil2.d("DomainFetcher", "getBackupDomain UnknownHostException")
            /* 如果备用链接不可用了，那么默认从阿里云匹配新的地址 */
            val aliResponse = service.fetchDomainList().execute()
            if (aliResponse.isSuccessful) {
                val aliBackupDomain = aliResponse.body()
                val aliDomain = aliBackupDomain?.domain
                LogUtil2.d("DomainFetcher", "getAliBackupDomain: $aliDomain")
                if (!aliDomain.isNullOrEmpty()) {
                    val newUrl = replaceHost("https://backup.example/", aliDomain)
                    val service2 = DomainServiceFactory.createService(
                        context, 15 * 1000L, 15 * 1000L, newUrl
                    )
                    try {
                        val executeAli = service2.requestBackupDomain(param).execute()
                        if (executeAli.isSuccessful) {
                            result = ResultHelper.success(executeAli.body()?.data!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            // A null body reaching !! also lands here, keeping the error.
            e.printStackTrace()
        }
        return result
    }
}
