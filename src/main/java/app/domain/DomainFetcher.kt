/*
 * Requests a backup domain by posting the failing domain's productId, exception and domain as a
 * form to a BackupApi. On a successful response it wraps the response data as a success result;
 * otherwise it returns an error result with "fetch error". When the first host cannot be resolved,
 * it asks fetchAliBackupDomain for a host, builds a second BackupApi from it and sends the same
 * form again. getInstance caches one process-wide instance with double-checked locking, while
 * create always builds a new one.
 */
package app.domain

import android.content.Context
import com.galtenor.kxqp.domain.bean.BackupDomain
import com.galtenor.kxqp.domain.bean.DomainException
import com.galtenor.kxqp.network.result.ApiResult
import com.galtenor.kxqp.network.result.ResultHelper
import logging.Logger
import network.backup.BackupApi
import network.backup.BackupApiFactory
import okhttp3.FormBody
import java.io.IOException
import java.net.UnknownHostException

class DomainFetcher private constructor(private val context: Context) {
    @Throws(IOException::class)
    fun fetchBackupDomain(de: DomainException): ApiResult<BackupDomain> {
        // Starts as the error result and is replaced only after a successful response, so every
        // failure that is caught returns this value.
        var result: ApiResult<BackupDomain> = ResultHelper.error("fetch error")
        val backupApi: BackupApi = BackupApiFactory.instance.createBackupApi(
            context,
            15000L,
            15000L,
            ""
        )
        // The form is built once, before the try, so the retry inside the UnknownHostException
        // handler sends exactly the same fields.
        val body: FormBody = FormBody.Builder()
            .add("productId", de.productId)
            .add("exception", de.exception)
            .add("domain", de.domain)
            .build()
        try {
            val call = backupApi.fetchBackupDomain(body)
            val response = call.execute()
            // A non-2xx response leaves the error result in place; the second endpoint is tried
            // only on UnknownHostException, not on a bad status.
            if (response.isSuccessful()) {
                val apiResult = response.body()
                val userBack = apiResult?.data
                // If the body or its data is null, !! throws NullPointerException, which the final
                // catch handles, so the error result is returned.
                result = ResultHelper.success(userBack!!)
            }
        } catch (e: UnknownHostException) {
            // UnknownHostException is a subtype of IOException, so this catch must come before the
            // generic Exception catch for this path to run.
            Logger.debug("DomainFetcher", "getBackupDomain UnknownHostException")
            // 主域名无法解析时，通过备用接口获取域名；此处的网络异常会抛给调用方
            val aliCall = backupApi.fetchAliBackupDomain()
            val aliResponse = aliCall.execute()
            if (aliResponse.isSuccessful) {
                val aliResult = aliResponse.body()
                val aliUri = aliResult?.domain
                Logger.debug("DomainFetcher", "getAliBackupDomain: " + aliUri)
                // A missing or empty host from the second endpoint ends the attempt with the error
                // result.
                if (aliUri.isNullOrEmpty()) {
                    return result
                }

                val uriBackup = DomainUtil.replaceUrlHost("", aliUri)
                val backupApi2: BackupApi = BackupApiFactory.instance.createBackupApi(
                    context,
                    15000L,
                    15000L,
                    uriBackup
                )
                // Failures of the retried request are caught here, so they give the error result
                // instead of leaving the method.
                try {
                    val backupCall = backupApi2.fetchBackupDomain(body)
                    val backupResponse = backupCall.execute()
                    if (backupResponse.isSuccessful) {
                        result = ResultHelper.success(backupResponse.body()?.data!!)
                    }
                } catch (ee: Exception) {
                    ee.printStackTrace()
                }
            }
        } catch (e: Exception) {
            // Every other exception from the first request is printed and produces the error
            // result.
            e.printStackTrace()
        }
        return result
    }

    companion object {
        @Volatile
        private var instance: DomainFetcher? = null

        /**
         * Returns a fresh instance and leaves the cached singleton untouched.
         */
        fun create(context: Context): DomainFetcher {
            return DomainFetcher(context)
        }

        fun getInstance(context: Context): DomainFetcher {
            // The @Volatile field lets the unlocked read see a fully built instance; the first
            // context passed in is kept and later ones are ignored.
            return instance ?: synchronized(this) {
                instance ?: create(context).also { instance = it }
            }
        }
    }
}
