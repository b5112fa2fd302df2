package network.backup

import android.content.Context
import com.galtenor.kxqp.network.Api

/**
 * 创建 [BackupApi] 实例。
 */
object BackupApiFactory {
    /** The name callers reach this object by. */
    val instance get() = this


    /**
     * 通过 [Api] 获取 [BackupApi] 实例。
     */
    fun createBackupApi(
        context: Context,
        connectTimeout: Long,
        readTimeout: Long,
        baseUrl: String
    ): BackupApi {
        // The service is bound to baseUrl, and BackupApi's relative paths resolve against it.
        return Api.getService(baseUrl, BackupApi::class.java)
    }
}
