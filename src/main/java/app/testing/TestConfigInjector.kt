/*
 * Overrides fields of a ReginBean with test settings saved in the "sp_test_config" preferences.
 * Each saved entry is checked on its own and skipped when absent or empty: a game proxy, a
 * download proxy and a login proxy stored as TestProxyBean JSON, a remote DNS string and a UDP
 * bypass number. The game proxy is copied straight onto the bean. The two node proxies are written
 * into the JSON held in dlAndLoginNode by parsing it, editing it in place and storing the
 * re-serialized text. The download override runs first, so the login override edits text that
 * already carries it.
 */
package app.testing

import android.content.Context
import android.text.TextUtils
import app.logging.Logger
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.data.model.ReginBean
import com.galtenor.kxqp.ui.test.bean.TestProxyBean
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object TestConfigInjector {

    @JvmStatic
    fun applySavedTestConfig(context: Context, reginBean: ReginBean) {
        val gameIp = SpUtils.getInstance(context, "sp_test_config")
                .getString("sp_test_key_game_ip", null)
        Logger.d("TestFunctions", "get saved test gameIp: $gameIp")
        if (!TextUtils.isEmpty(gameIp)) {
            val testProxyBean = Gson().fromJson(gameIp, TestProxyBean::class.java)
            // Gson can return null for the JSON literal null, which this check guards against.
            if (testProxyBean != null) {
                reginBean.ip = testProxyBean.ip
                reginBean.port = testProxyBean.port
                reginBean.key = testProxyBean.key
                reginBean.pwd = testProxyBean.pwd
            }
        }

        val dlIp = SpUtils.getInstance(context, "sp_test_config")
                .getString("sp_test_key_dl_ip", null)
        Logger.d("TestFunctions", "get saved test dlIp: $dlIp")
        if (!TextUtils.isEmpty(dlIp)) {
            val testProxyBean = Gson().fromJson(dlIp, TestProxyBean::class.java)
            if (testProxyBean != null) {
                // Malformed node JSON throws JSONException, which is only printed, leaving
                // dlAndLoginNode as it was.
                try {
                    val jsonObject = JSONObject(reginBean.dlAndLoginNode)
                    setDlAndLoginNode(
                            jsonObject,
                            testProxyBean.ip,
                            testProxyBean.port,
                            testProxyBean.key,
                            testProxyBean.plugin,
                            testProxyBean.pluginOptions
                    )
                    // Written back even when setDlAndLoginNode swallowed an error; in that case
                    // the text holds the same content re-serialized.
                    reginBean.dlAndLoginNode = jsonObject.toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        val loginIp = SpUtils.getInstance(context, "sp_test_config")
                .getString("sp_test_key_login_ip", null)
        Logger.d("TestFunctions", "get saved test loginIp: $loginIp")
        if (!TextUtils.isEmpty(loginIp)) {
            val testProxyBean = Gson().fromJson(loginIp, TestProxyBean::class.java)
            if (testProxyBean != null) {
                try {
                    val jsonObject = JSONObject(reginBean.dlAndLoginNode)
                    setLoginNodeProxy(
                            jsonObject,
                            testProxyBean.ip,
                            testProxyBean.port,
                            testProxyBean.key
                    )
                    reginBean.dlAndLoginNode = jsonObject.toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        val dns = SpUtils.getInstance(context, "sp_test_config")
                .getString("sp_test_key_dns", null)
        Logger.d("TestFunctions", "get saved test dns: $dns")
        // Unlike the proxy entries, dns is stored as a plain string and replaces remoteDns
        // directly.
        if (!TextUtils.isEmpty(dns)) {
            reginBean.remoteDns = dns
        }

        val udpBypass = SpUtils.getInstance(context, "sp_test_config")
                .getString("sp_test_key_udp_bypass", null)
        Logger.d("TestFunctions", "get saved test udpBypass: $udpBypass")
        // The saved text must parse as a decimal Int. Otherwise toInt() throws
        // NumberFormatException, which is not caught here and reaches the caller after the earlier
        // overrides have been applied.
        if (!TextUtils.isEmpty(udpBypass)) {
            reginBean.udpBypass = udpBypass.toInt()
        }
    }

    /**
     * Sets the five proxy keys on obj. org.json removes a key when its value is null, so null
     * arguments clear existing entries rather than storing nulls.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun putProxyFields(
            obj: JSONObject,
            ip: String?,
            port: String?,
            key: String?,
            plugin: String?,
            pluginOptions: String?
    ) {
        obj.put("ip", ip)
        obj.put("port", port)
        obj.put("key", key)
        obj.put("plugin", plugin)
        obj.put("pluginOptions", pluginOptions)
    }

    /**
     * Writes the same download proxy into both the common and vip objects under x_area. The node
     * object is the first element of a non-empty "pkgs" array, or the top-level object otherwise.
     * All lookups happen before any put, so a missing x_area, common or vip aborts with nothing
     * changed; the exception is printed and not rethrown.
     */
    @JvmStatic
    fun setDlAndLoginNode(
            jsonObject: JSONObject,
            ip: String?,
            port: String?,
            key: String?,
            plugin: String?,
            pluginOptions: String?
    ) {
        try {
            Logger.d("TestFunctions", "setTestDlAndLoginNode, JSONObject=$jsonObject")
            Logger.d(
                    "TestFunctions",
                    "setTestDlAndLoginNode, ip=$ip, port=$port, key=$key, plugin=$plugin, pluginOptions=$pluginOptions"
            )

            // An empty or absent pkgs array falls back to the top level: for {"pkgs":[]}, x_area
            // is looked up on the object itself.
            val pkgsArray = jsonObject.optJSONArray("pkgs")
            if (pkgsArray != null && pkgsArray.length() > 0) {
                val dlAndLogin = pkgsArray.getJSONObject(0)
                val onlyDlArea = dlAndLogin.getJSONObject("x_area")
                val onlyDlCommon = onlyDlArea.getJSONObject("common")
                val onlyDlVip = onlyDlArea.getJSONObject("vip")

                putProxyFields(onlyDlCommon, ip, port, key, plugin, pluginOptions)
                putProxyFields(onlyDlVip, ip, port, key, plugin, pluginOptions)
            } else {
                val onlyDlArea = jsonObject.getJSONObject("x_area")
                val onlyDlCommon = onlyDlArea.getJSONObject("common")
                val onlyDlVip = onlyDlArea.getJSONObject("vip")

                putProxyFields(onlyDlCommon, ip, port, key, plugin, pluginOptions)
                putProxyFields(onlyDlVip, ip, port, key, plugin, pluginOptions)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works like setDlAndLoginNode but targets d_area and sets only ip, port and key, leaving
     * plugin fields as they were; null arguments remove those keys.
     */
    private fun setLoginNodeProxy(jsonObject: JSONObject, ip: String?, port: String?, key: String?) {
        try {
            Logger.d("TestFunctions", "setTestDlAndLoginNode, JSONObject=$jsonObject")
            Logger.d("TestFunctions", "setTestDlAndLoginNode, ip=$ip, port=$port, key=$key")

            val pkgsArray = jsonObject.optJSONArray("pkgs")
            if (pkgsArray != null && pkgsArray.length() > 0) {
                val dlAndLogin = pkgsArray.getJSONObject(0)
                val onlyDlArea = dlAndLogin.getJSONObject("d_area")
                val onlyDlCommon = onlyDlArea.getJSONObject("common")
                val onlyDlVip = onlyDlArea.getJSONObject("vip")

                onlyDlCommon.put("ip", ip)
                onlyDlCommon.put("port", port)
                onlyDlCommon.put("key", key)
                onlyDlVip.put("ip", ip)
                onlyDlVip.put("port", port)
                onlyDlVip.put("key", key)
            } else {
                val onlyDlArea = jsonObject.getJSONObject("d_area")
                val onlyDlCommon = onlyDlArea.getJSONObject("common")
                val onlyDlVip = onlyDlArea.getJSONObject("vip")

                onlyDlCommon.put("ip", ip)
                onlyDlCommon.put("port", port)
                onlyDlCommon.put("key", key)
                onlyDlVip.put("ip", ip)
                onlyDlVip.put("port", port)
                onlyDlVip.put("key", key)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
