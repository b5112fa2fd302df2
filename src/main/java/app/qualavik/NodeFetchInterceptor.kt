/*
 * Adds a device-token header to node-list requests and reports how token retrieval went. Requests
 * whose encoded path contains "deloydload/pkgnode" are rebuilt and reported on; every other
 * request passes through unchanged. Each report is a JSON event sent through BiReporter. Each send
 * is wrapped so that a reporting failure is only logged and never stops the request.
 */
package app.qualavik

import android.util.Log
import app.stats3.BiLoader
import app.stats3.BiReporter
import com.galtenor.kxqp.GankerManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

class NodeFetchInterceptor : Interceptor {
    companion object {
        private const val TAG = "Ganker"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val path = chain.request().url.encodedPath
        if (path.contains("deloydload/pkgnode")) {
            return handleNodeRequest(chain)
        } else {
            return chain.proceed(chain.request())
        }
    }

    private fun handleNodeRequest(chain: Interceptor.Chain): Response {
        try {
            // 报备数据
            val obj = JSONObject()
            obj.put("te-situation", "fetch_node")
            obj.put("te-did-sdk", BiLoader.getDidOrDefault())
            obj.put("te-result", "start")
            BiReporter.reportTe(obj)
        } catch (e: Exception) {
            Log.e(TAG, "intercept: $e")
        }

        val builder = chain.request().newBuilder()

        // The argument is 30 * 1000 = 30000. The header below is added whatever the token holds,
        // even when it is empty.
        val token = GankerManager.getToken(30 * 1000L)

        builder.addHeader("device-token", token)
        val did = GankerManager.getDid()

        // 报备数据
        if (token.isNotEmpty() && did?.isNotEmpty() == true) {
            try {
                // 报备数据
                val obj = JSONObject()
                obj.put("te-situation", "fetch_node")
                obj.put("te-token", token)
                obj.put("te-did", did)
                obj.put("te-did-sdk", BiLoader.getDidOrDefault())
                obj.put("te-result", "success")
                BiReporter.reportTe(obj)
            } catch (e: Exception) {
                Log.e(TAG, "intercept: $e")
            }
        } else {
            try {
                val obj = JSONObject()
                obj.put("te-situation", "fetch_node")
                obj.put("te-token", token)
                // org.json drops the key when the value is null, so a null did leaves te-did out
                // of the event.
                obj.put("te-did", did)
                obj.put("te-did-sdk", BiLoader.getDidOrDefault())
                obj.put("te-result", "failure")
                BiReporter.reportTe(obj)
            } catch (e: Exception) {
                Log.e(TAG, "intercept: $e")
            }
        }
        return chain.proceed(builder.build())
    }
}
