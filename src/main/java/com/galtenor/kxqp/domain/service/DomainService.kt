package com.galtenor.kxqp.domain.service

import com.galtenor.kxqp.domain.model.AliBackupDomain
import com.galtenor.kxqp.domain.model.BackupDomain
import com.galtenor.kxqp.network.result.ApiResult
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Description：域名服务
 */
interface DomainService {
    /**
     * 阿里云备份域名
     */
    @GET("https://backup-domain.example/dm.json")
    fun fetchDomainList(): Call<AliBackupDomain>

    /**
     * 向server请求备份域名
     */
    @POST("backup/domain/v1")
    fun requestBackupDomain(@Body body: RequestBody): Call<ApiResult<BackupDomain>>
}
