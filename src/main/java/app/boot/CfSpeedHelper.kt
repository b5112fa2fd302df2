/*
 * Runs a speed test against one of four endpoints chosen at random, through speedtest.Speedtest,
 * and caches the first result, stamped with the current time, in the "SP_CF_TEST" store.
 * runSpeedTest returns at once for VIP users, for devices whose flag is "32", and within a week of
 * the cached timestamp. Otherwise it blocks for the whole test, so it needs a background thread.
 * testIpLatency separately times a HEAD request to a fixed host while forcing every DNS lookup to
 * one given IP.
 */
package app.boot

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import app.util.DeviceFlags
import com.galtenor.kxqp.gs.util.GsonUtils
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.data.model.CfTestResult
import com.galtenor.kxqp.ui.vip.VipManager
import logging.Logger
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import speedtest.Speedtest
import java.net.InetAddress
import java.util.Random
import java.util.concurrent.TimeUnit

class CfSpeedHelper {
    /**
     * Answers every hostname with the one given address, so the request keeps its URL host for TLS
     * while connecting to that IP; getByName on an IP literal does no DNS query.
     */
    class FixedIpDns(private val ip: String) : Dns {
        override fun lookup(hostname: String): MutableList<InetAddress> = arrayListOf<InetAddress>().apply {
            val inetAddress = InetAddress.getByName(ip)
            add(inetAddress)
        }
    }

    private val urlList = arrayListOf(
            "https://speed1.example",
            "https://speed2.example",
            "https://speed3.example",
            "https://speed4.example",
    )

    /**
     * A new Random each call; each of the four urls is equally likely.
     */
    fun pickRandomUrl(): String {
        val random = Random()
        val randomIndex = random.nextInt(urlList.size)
        return urlList[randomIndex]
    }

    fun runSpeedTest(context: Context) {
        if (VipManager.getInstance(context).isVip()){
            return
        }
        if(DeviceFlags.getFlag(context) == "32") {
            return
        }
        // 缓存结果
        val spUtils = SpUtils.getInstance2(context, "SP_CF_TEST");
        val testResult = spUtils.getString("KEY_CF_TEST_RESULT", "");
        // If the cached JSON yields a null object or no time, lastTime is 0 and the test runs.
        if (!TextUtils.isEmpty(testResult)) {
            val obj = GsonUtils.fromJson(testResult, CfTestResult::class.java)
            val lastTime: Long = obj?.time ?: 0
            // 604800000 ms = 7 × 24 × 3600 × 1000, one week; a result saved at time T suppresses
            // runs until T + 604800000.
            val nextTime = lastTime + 604800000
            if (System.currentTimeMillis() < nextTime) {
                // 1周内：不测试
                return
            }
        }
        Logger.i(TAG, "---------------------speedTest start---------------------")
        val start = SystemClock.elapsedRealtime()

        val url = pickRandomUrl()
        Logger.i(TAG, "speedTest url:$url")

        // speedtest
        val json = JSONObject()
        json.put("url", url)
        json.put("dd", true)
        json.put("httping", true)
        json.put("cfcolo", "HKG,KHH,NRT,LAX,SEA,SJC")
        json.put("tl", 1000)

        try {
            val result = Speedtest.speedTest(json.toString())
            val resultArray = JSONArray(result)
            var saveResult = ""
            // Only the first array entry is kept; an empty array still saves a time-only object,
            // so the weekly wait applies even when nothing was found.
            if (resultArray.length() > 0) {
                val obj = resultArray.get(0) as JSONObject
                obj.put("time", System.currentTimeMillis())
                saveResult = obj.toString()
            } else {
                val obj = JSONObject()
                obj.put("time", System.currentTimeMillis())
                saveResult = obj.toString()
            }
            spUtils.putString("KEY_CF_TEST_RESULT", saveResult);
            Logger.i(TAG, "speedTest result count:${result.length}, result=$saveResult")
        } catch (e: Throwable) {
            Logger.e(TAG, "testBestCfIp e:$e")
        }
        // 总耗时
        Logger.i(TAG, "speedTest end: cost=" + (SystemClock.elapsedRealtime() - start))
    }

    /**
     * Returns the HTTP status and elapsed milliseconds; when the request fails the code stays -1
     * and the cost is the time until the failure.
     */
    fun testIpLatency(ip: String, timeout: Long): Pair<Int, Long> {
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .dns(FixedIpDns(ip))
                .build()
        val request = Request.Builder()
                .url("https://speed1.example")
                .head()
                .build()
        var code = -1
        val start = System.currentTimeMillis()
        try {
            val response = okHttpClient.newCall(request).execute()
            // use closes the response so its connection is released.
            response.use { code = it.code }
        } catch (e: Exception) {
            Logger.e(TAG, "testIpAvailable e:$e")
        }
        val cost = System.currentTimeMillis() - start
        Logger.i(TAG, "onResponse code:$code, cost=$cost")
        return Pair(code, cost)
    }

    companion object {
        private const val TAG = "CfSpeedHelper"
    }
}
