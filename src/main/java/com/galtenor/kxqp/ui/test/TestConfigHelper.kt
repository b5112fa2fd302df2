/*
 * Copies tester-saved overrides from the "sp_test_config" preferences onto a ReginBean. Each of
 * six keys is read on its own, and a missing or empty value leaves the matching bean fields
 * unchanged. Proxy entries are stored as JSON and parsed with Gson into TestProxyBean. The game
 * proxy and dual-channel entries set bean fields directly, while the dl and login entries edit the
 * JSON text in dlAndLoginNode through applyProxyToXArea and applyProxyToDArea. Those two edits run
 * in sequence on the same string, so when both are set the result carries both changes.
 */
package com.galtenor.kxqp.ui.test

import android.content.Context
import android.text.TextUtils
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.data.model.ReginBean
import com.galtenor.kxqp.ui.test.bean.TestProxyBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * Changes reginBean in place and returns nothing. TextUtils.isEmpty treats both null and "" as
 * unset, so removing a key from the store turns that override off.
 */
fun applyTestConfig(context: Context, reginBean: ReginBean) {
    val gameIp = SpUtils.getInstance(context, "sp_test_config")
        .getString("sp_test_key_game_ip", null)
    LogUtil2.d("TestFunctions", "get saved test gameIp: " + gameIp)
    if (!TextUtils.isEmpty(gameIp)) {
        // The stored string is a JSON TestProxyBean, and its ip, port, key and pwd replace the
        // bean's own values together.
        val testProxyBean = Gson().fromJson(gameIp, TestProxyBean::class.java)
        if (testProxyBean != null) {
            reginBean.ip = testProxyBean.ip
            reginBean.port = testProxyBean.port
            reginBean.key = testProxyBean.key
            reginBean.pwd = testProxyBean.pwd
        }
    }
    val dlIp = SpUtils.getInstance(context, "sp_test_config")
        .getString("sp_test_key_dl_ip", null)
    LogUtil2.d("TestFunctions", "get saved test dlIp: " + dlIp)
    if (!TextUtils.isEmpty(dlIp)) {
        val testProxyBean = Gson().fromJson(dlIp, TestProxyBean::class.java)
        if (testProxyBean != null) {
            try {
                // The node text is parsed, edited in memory and written back. If it is not valid
                // JSON, the JSONException is caught and dlAndLoginNode stays as it was.
                val jsonObject = JSONObject(reginBean.dlAndLoginNode)
                applyProxyToXArea(jsonObject, testProxyBean.ip, testProxyBean.port, testProxyBean.key)
                reginBean.dlAndLoginNode = jsonObject.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
    val loginIp = SpUtils.getInstance(context, "sp_test_config")
        .getString("sp_test_key_login_ip", null)
    LogUtil2.d("TestFunctions", "get saved test loginIp: " + loginIp)
    if (!TextUtils.isEmpty(loginIp)) {
        val testProxyBean = Gson().fromJson(loginIp, TestProxyBean::class.java)
        if (testProxyBean != null) {
            try {
                // This parses the string the dl step may already have rewritten, so an x_area
                // change made above is kept when d_area is edited here.
                val jsonObject = JSONObject(reginBean.dlAndLoginNode)
                applyProxyToDArea(jsonObject, testProxyBean.ip, testProxyBean.port, testProxyBean.key)
                reginBean.dlAndLoginNode = jsonObject.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
    val dns = SpUtils.getInstance(context, "sp_test_config")
        .getString("sp_test_key_dns", null)
    LogUtil2.d("TestFunctions", "get saved test dns: " + dns)
    if (!TextUtils.isEmpty(dns)) {
        // The DNS string is copied as is, with no parsing.
        reginBean.remoteDns = dns
    }
    val udpBypass = SpUtils.getInstance(context, "sp_test_config")
        .getString("sp_test_key_udp_bypass", null)
    LogUtil2.d("TestFunctions", "get saved test udpBypass: " + udpBypass)
    if (!TextUtils.isEmpty(udpBypass)) {
        // The value is stored as text and converted to Int here, so "1" becomes 1.
        reginBean.udpBypass = udpBypass.toInt()
    }
    val dualChanIp = SpUtils.getInstance(context, "sp_test_config")
        .getString("sp_test_key_dual_chan_ip", null)
    LogUtil2.d("TestFunctions", "get saved test dualChan: " + dualChanIp)
    if (!TextUtils.isEmpty(dualChanIp)) {
        val testProxyBean = Gson().fromJson(dualChanIp, TestProxyBean::class.java)
        if (testProxyBean != null) {
            reginBean.dualChanIp = testProxyBean.ip
            val port = testProxyBean.port
            // A missing port gives 0, and a value such as "8080" becomes 8080.
            reginBean.dualChanPort = if (port != null) port.toInt() else 0
        }
    }
}

/**
 * Writes ip, port and key into both the common and vip objects under x_area. If the root has a
 * non-empty pkgs array, only its first element is edited (pkgs[0].x_area); otherwise the root's
 * own x_area is used. All lookups run before any put, so a missing x_area, common or vip throws
 * before anything is written, and the catch leaves the object untouched. On Android, put with a
 * null value removes that key instead of storing it.
 */
fun applyProxyToXArea(jsonObject: JSONObject, ip: String?, port: String?, key: String?) {
    try {
        LogUtil2.d("TestFunctions", "setTestDlAndLoginNode, JSONObject=" + jsonObject)
        LogUtil2.d("TestFunctions", "setTestDlAndLoginNode, ip=$ip, port=$port, key=***")
        val jArray = jsonObject.optJSONArray("pkgs")
        if (jArray != null && jArray.length() > 0) {
            val jObject = jArray.getJSONObject(0)
            val xAreaObject = jObject.getJSONObject("x_area")
            val xAreaCommonObject = xAreaObject.getJSONObject("common")
            val xAreaVipObject = xAreaObject.getJSONObject("vip")
            xAreaCommonObject.put("ip", ip)
            xAreaCommonObject.put("port", port)
            xAreaCommonObject.put("key", key)
            xAreaVipObject.put("ip", ip)
            xAreaVipObject.put("port", port)
            xAreaVipObject.put("key", key)
        } else {
            val xAreaObject = jsonObject.getJSONObject("x_area")
            val xAreaCommonObject = xAreaObject.getJSONObject("common")
            val xAreaVipObject = xAreaObject.getJSONObject("vip")
            xAreaCommonObject.put("ip", ip)
            xAreaCommonObject.put("port", port)
            xAreaCommonObject.put("key", key)
            xAreaVipObject.put("ip", ip)
            xAreaVipObject.put("port", port)
            xAreaVipObject.put("key", key)
        }
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
}

/**
 * Uses the same lookup and write order as applyProxyToXArea but targets d_area. Only pkgs[0] is
 * touched when pkgs has entries, and a missing d_area, common or vip leaves the object unchanged.
 */
private fun applyProxyToDArea(jsonObject: JSONObject, ip: String?, port: String?, key: String?) {
    try {
        LogUtil2.d("TestFunctions", "setTestDlAndLoginNode, JSONObject=" + jsonObject)
        LogUtil2.d("TestFunctions", "setTestDlAndLoginNode, ip=$ip, port=$port, key=***")
        val jArray = jsonObject.optJSONArray("pkgs")
        if (jArray != null && jArray.length() > 0) {
            val jObject = jArray.getJSONObject(0)
            val dAreaObject = jObject.getJSONObject("d_area")
            val dAreaCommonObject = dAreaObject.getJSONObject("common")
            val dAreaVipObject = dAreaObject.getJSONObject("vip")
            dAreaCommonObject.put("ip", ip)
            dAreaCommonObject.put("port", port)
            dAreaCommonObject.put("key", key)
            dAreaVipObject.put("ip", ip)
            dAreaVipObject.put("port", port)
            dAreaVipObject.put("key", key)
        } else {
            val dAreaObject = jsonObject.getJSONObject("d_area")
            val dAreaCommonObject = dAreaObject.getJSONObject("common")
            val dAreaVipObject = dAreaObject.getJSONObject("vip")
            dAreaCommonObject.put("ip", ip)
            dAreaCommonObject.put("port", port)
            dAreaCommonObject.put("key", key)
            dAreaVipObject.put("ip", ip)
            dAreaVipObject.put("port", port)
            dAreaVipObject.put("key", key)
        }
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
}
