/*
 * Keeps a local IP list file in step with a server profile. getPelriLioProfile reads the
 * boostChinaIpList switch JSON into a PelriLioProfile, and syncPelriLioList uses that profile to
 * reuse, download or delete the file. The file lives at the ACL path plus domestic_ip, and its
 * verified md5 is stored in the sp_domestic_ip preferences; together they form the cache. One
 * instance is shared through a holder object that is created lazily.
 */
package app.repository

import android.content.Context
import account.dialog.ApiConfig
import com.galtenor.kxqp.gs.util.FileUtil2
import com.galtenor.kxqp.gs.util.GsonUtils
import com.galtenor.kxqp.gs.util.PathUtil
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.network.api.HttpApiManager
import com.galtenor.kxqp.network.result.ApiResult
import com.galtenor.kxqp.network.result.ResultHelper
import com.galtenor.kxqp.proxy.ip.bean.PelriLioProfile
import com.galtenor.kxqp.util.FileUtil
import log.Logger

// 国内IP仓库
class PelriLioRepository private constructor() {

    // getInstance
    companion object {
        private const val TAG = "PelriLioRepository"

        private const val SP_NAME = "sp_domestic_ip"
        private const val SP_KEY_DOMESTIC_IP_MD5 = "sp_key_domestic_ip_md5"
        private const val DOMESTIC_IP_FILE_NAME = "domestic_ip"

        fun getInstance() = SingletonHolder.INSTANCE
    }

    private object SingletonHolder {
        val INSTANCE = PelriLioRepository()
    }

    /**
     * The saved md5 is emptied first, so the local check in syncPelriLioList cannot pass
     * afterwards, since profile.md5 is never empty by then, even if the file delete fails.
     */
    private fun clearCache(context: Context, filePath: String) {
        saveMd5(context, "")
        FileUtil.deleteFile(filePath + DOMESTIC_IP_FILE_NAME)
    }

    // 同步国内IP列表
    fun syncPelriLioList(context: Context, profile: PelriLioProfile): ApiResult<List<String>> {
        val api = HttpApiManager.getHttpApi(context, baseUrl = ApiConfig.API_BASE_DOMAIN)

        return try {
            val filePath = PathUtil.getAclPath(context)
            val url = profile.url
            // An empty url, an empty md5 or switch 0 each count as disabled. In that case the
            // cache is cleared and an error is returned, so later calls cannot reuse a stale file.
            if (url.isNullOrEmpty() || profile.md5.isNullOrEmpty() || profile.switch == 0) {
                Logger.d(TAG, "switch closed, delete file")
                clearCache(context, filePath)
                return ResultHelper.error("switch closed")
            }

            // 比较本地的md5和服务器的是否一致，如果一致则不用下载
            if (getSavedMd5(context) == profile.md5 && getLocalFileMd5(context) == profile.md5) {
                val ipList = readLocalIpList(context)
                Logger.d(TAG, "local ip list size: ${ipList.size}")
                // An empty local list falls through to the download instead of returning success.
                if (ipList.isNotEmpty()) {
                    return ResultHelper.success(ipList)
                }
            }

            Logger.d(TAG, "get ip list from server")
            val response = api.getPelriLioList(profile.url).execute()
            if (response.isSuccessful()) {
                val inputStream = response.body()?.byteStream() ?: return ResultHelper.error("inputStream is null")
                // A failed write returns at once and leaves the saved md5 as it was. The next sync
                // still recomputes the file digest before trusting the file.
                if (!FileUtil2.writeStreamToFile(inputStream, filePath, DOMESTIC_IP_FILE_NAME)) {
                    return ResultHelper.error("write file error")
                }
                val fileMd5 = getLocalFileMd5(context)
                Logger.d(TAG, "saved file md5: $fileMd5")
                // The downloaded file is checked against the profile before use; on a mismatch,
                // both the file and the saved md5 are cleared.
                if (profile.md5 != fileMd5) {
                    clearCache(context, filePath)
                    return ResultHelper.error("file md5 not match")
                }
                val ipList = readLocalIpList(context)
                // The md5 is saved only after the digest matched, so a stored non-empty md5 comes
                // only from a file that passed this check.
                saveMd5(context, profile.md5)
                ResultHelper.success(ipList)
            } else {
                ResultHelper.error(response.code(), response.message())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ResultHelper.error(e.toString())
        }
    }

    // 获取国内IP列表配置参数
    fun getPelriLioProfile(context: Context): ApiResult<PelriLioProfile> {
        val api = HttpApiManager.getHttpApi(context, baseUrl = ApiConfig.API_BASE_DOMAIN)

        return try {
            val response = api.getCommonSwitch("boostChinaIpList").execute()
            if (response.isSuccessful()) {
                // Only body code 1 continues; any other code returns the server msg from inside
                // the expression.
                val code = if (response.body()?.code == 1) {
                    response.body()?.data?.switchJson
                } else {
                    return ResultHelper.error(response.body()?.msg!!)
                }
                if (code == null) {
                    ResultHelper.error("profile is null")
                } else {
                    // switchJson is a JSON string that GsonUtils parses into the profile.
                    val profile = GsonUtils.fromJson(code, PelriLioProfile::class.java)
                    ResultHelper.success(profile)
                }
            } else {
                ResultHelper.error(response.code(), response.message())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ResultHelper.error(e.toString())
        }
    }

    // ---------------- get/save md5 ----------------
    private fun getLocalFileMd5(context: Context): String {
        val filePath = PathUtil.getAclPath(context)
        // A null digest becomes "", which never equals the non-empty md5 required in
        // syncPelriLioList.
        val md5 = FileUtil.computeFileMd5(filePath + DOMESTIC_IP_FILE_NAME)
        return md5 ?: ""
    }

    // 读取本地文件中的国内IP列表
    fun readLocalIpList(context: Context): List<String> {
        val filePath = PathUtil.getAclPath(context)
        return FileUtil2.readLines(filePath, DOMESTIC_IP_FILE_NAME)
    }

    // 获取已保存的md5
    private fun getSavedMd5(context: Context): String {
        val sp = SpUtils.getInstance(context, SP_NAME)
        // An unset key reads as "", which never matches the non-empty md5 that the sync check
        // requires.
        return sp.getString(SP_KEY_DOMESTIC_IP_MD5, "")
    }

    // 保存文件md5
    private fun saveMd5(context: Context, md5: String) {
        val sp = SpUtils.getInstance(context, SP_NAME)
        sp.putString(SP_KEY_DOMESTIC_IP_MD5, md5)
    }
}
