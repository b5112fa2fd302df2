package app.api

import android.content.Context
import com.galtenor.kxqp.ui.data.model.ResponseData
import com.galtenor.user.account.data.HanzifyBean
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

/**
 * The app's API at a base URL, with the caller's timeouts.
 */
class ApiClient private constructor() {

    fun request(context: Context, connectTimeout: Long, readTimeout: Long, baseUrl: String): AppApi {
        val client = OkHttpClient.Builder()
            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
            .build()
        return Retrofit.Builder().baseUrl(baseUrl).client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(AppApi::class.java)
    }

    interface AppApi {
        /** The Chinese patch of a game for its installed version: the zip's address, size, MD5 and version. */
        @GET("boost/hanzify")
        fun queryHanzify(
            @Query("pkg") pkg: String,
            @Query("vc") versionCode: Long,
            @Query("mainch") mainChannel: Int,
            @Query("subch") subChannel: Int,
            @Query("type") type: String
        ): Call<ResponseData<HanzifyBean>>
    }

    companion object {
        private val instance = ApiClient()

        @JvmStatic
        fun get() = instance
    }
}
