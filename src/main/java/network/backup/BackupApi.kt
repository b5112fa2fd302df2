/*
 * Retrofit interface for backup domains. The POST carries a caller-built body and is relative to
 * the base URL. The GET uses an absolute URL, which bypasses the base URL.
 */
package network.backup

import com.galtenor.kxqp.domain.bean.AliBackupDomain
import com.galtenor.kxqp.domain.bean.BackupDomain
import com.galtenor.kxqp.network.result.ApiResult
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 备份域名服务接口
 */
interface BackupApi {
    @POST("backup/domain/v1")
    fun fetchBackupDomain(@Body body: RequestBody): Call<ApiResult<BackupDomain>>
    @GET("https://backup-bucket.example/domains.json")
    fun fetchAliBackupDomain(): Call<AliBackupDomain>
}
