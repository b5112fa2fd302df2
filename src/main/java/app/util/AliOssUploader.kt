/*
 * Uploads a local JPEG to an object-storage host in two steps: it fetches a signed upload form
 * (key id, policy, signature, dir, host) through HttpApiManager, then posts a multipart form with
 * OkHttp. uploadImage runs this whole flow in a GlobalScope coroutine. It reports the public file
 * URL on HTTP 200, or an empty string when a field is missing, a request fails or an exception is
 * thrown. Every report goes through notifyCallback, which posts to ThreadPool.mainThread before
 * the callback is invoked.
 */
package app.util

import account.dialog.ApiConfig
import android.content.Context
import com.galtenor.kxqp.antiaddiction.OssBean
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.network.api.HttpApiManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import java.io.File
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object AliOssUploader {
    /**
     * Callers pass either an uploaded URL or an empty string, which means failure.
     */
    fun notifyCallback(callback: (String) -> Unit, img : String) {
        postCallback(callback, img)
    }

    @JvmStatic
    private fun postCallback(callback: (String) -> Unit, img : String) {
        // The callback is handed to ThreadPool.mainThread instead of running on the coroutine's
        // worker thread.
        ThreadPool.mainThread {
            invokeCallback(callback, img)
        }
    }
    private fun invokeCallback(callback: (String) -> Unit, img: String) {
        callback(img)
    }

    /**
     * 获取阿里oss的配置信息。
     *
     * @param context 上下文对象，用于执行必要的上下文操作。
     * @return 返回一个OssBean对象，如果获取配置信息失败则返回null。
     */
    @JvmStatic
    fun fetchOssBean(context: Context): OssBean? {
        // execute() blocks the calling thread, which is why uploadImage calls this inside a
        // coroutine. A null response, a non-success status, a null body or data, and any exception
        // all end as null.
        try {
            // 调用API接口获取阿里token的响应。
            val response = HttpApiManager.getHttpApi(
                context, baseUrl = ApiConfig.API_BASE_DOMAIN
            ).getAliToken().execute() ?: return null

            // 检查响应是否成功获取阿里token。
            if (!response.isSuccessful()) {
                return null
            }

            // 通过响应获取OssBean对象，处理空安全情况。
            return response.body()?.data
        } catch (e: Exception) {

        }
        return null;
    }


    /**
     * 上传图片到OSS
     *
     * 此函数负责将本地图片文件上传到阿里云OSS对象存储。上传完成后，通过回调返回图片的URL地址。
     *
     * @param context 上下文对象，用于访问资源和系统服务。
     * @param imaPath 图片本地路径，用于指定要上传的图片文件。
     * @param rid 资源标识，用于拼接上传路径。
     * @param callback 回调函数，上传完成后调用，返回图片URL地址。
     */
    @JvmStatic
    fun uploadImage(context: Context, imaPath: String, rid: String, callback: (String) -> Unit) {
        // The coroutine can outlive the caller, so it keeps only the application context rather
        // than an Activity.
        val context1 = context.applicationContext // 使用应用的全局上下文
        // Reports an empty string for exceptions thrown in the launched block outside the inner
        // try around the upload call.
        val errorHandler = CoroutineExceptionHandler(
            handler = { _, _ ->
                notifyCallback(callback, "")
            }
        )
        // No dispatcher is given, so the block runs on Dispatchers.Default, and the blocking fetch
        // and upload stay off the main thread.
        GlobalScope.launch(errorHandler) { // 在协程上下文中执行
            // 获取OSS上传所需的配置信息
            val ossBean = fetchOssBean(context1)
            if (ossBean === null) {
                notifyCallback(callback, "")
                return@launch
            }

            // 检查OSS配置信息是否完整
            val accessKeyId = ossBean.accessKeyId
            // The key id, policy and signature are all required by the form below. If any is null
            // or empty, the upload is never attempted and an empty result is reported.
            if (accessKeyId.isNullOrEmpty()) {
                ThreadPool.mainThread { notifyCallback(callback, "") }
                return@launch
            }
            val policy = ossBean.policy
            if (policy.isNullOrEmpty()) {
                ThreadPool.mainThread { notifyCallback(callback, "") }
                return@launch
            }
            val signature = ossBean.signature
            if (signature.isNullOrEmpty()) {
                ThreadPool.mainThread { notifyCallback(callback, "") }
                return@launch
            }

            // 构建上传路径及完整URL
            val dir = ossBean.dir // 文件路径
            // Example: dir "img/", rid "42" and a clock of 1000 ms give the key "img/421000.jpg".
            // The timestamp keeps repeated uploads for one rid on separate keys unless they fall
            // in the same millisecond.
            val fName = "$dir$rid${System.currentTimeMillis()}.jpg" // 以当前时间戳命名文件
            var fileUrl ="${ossBean.host}/$fName" // 构建完整的URL

            // 构建OSS上传请求体
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("OSSAccessKeyId", ossBean.accessKeyId)
                .addFormDataPart("key", fName)
                .addFormDataPart("policy", ossBean.policy)
                .addFormDataPart("signature", ossBean.signature)
                .addFormDataPart("success_action_status", "200")
                .addFormDataPart(
                    "file",
                    imaPath,
                    RequestBody.create(
                        "image/jpg".toMediaTypeOrNull(), File(imaPath)
                    )
                )
                .build()

            // 创建OkHttpClient实例，并设置超时时间
            val client = OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build()

            // 构建HTTP请求，并发起上传请求
            val request: Request = Request.Builder()
                .url(ossBean.host)
                .post(body)
                .build()

            try {
                // This is a synchronous call. A connect, write or read step taking over 5 seconds
                // throws and lands in the catch below.
                val res: Response = client.newCall(request).execute()
                Logger.d("AliOSSManager", "uploadImage: res=$res")
                // The body is never read, so closing it at once frees the connection, and the
                // status code can still be read from the closed Response.
                res.close()

                // 处理上传结果，成功则返回图片URL，否则返回空字符串
                Logger.d("AliOSSManager", "imgUrl = $fileUrl")
                // Only exactly 200 counts as success, matching the success_action_status sent in
                // the form. Any other 2xx code is reported as failure.
                if (res.code == HttpURLConnection.HTTP_OK) {
                    notifyCallback(callback, fileUrl)
                } else {
                    notifyCallback(callback, "")
                }
            } catch (e: Exception) {
                notifyCallback(callback, "")
            }
        }
    }
}
