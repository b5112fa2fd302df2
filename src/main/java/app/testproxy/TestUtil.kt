/*
 * Saves, reads and removes test proxy settings in the "sp_test_config" preferences, one key per
 * proxy kind. Each bean is stored as its toString() text and read back by Gson, so that text has
 * to be JSON matching TestProxyBean.
 */
package app.testproxy

import android.content.Context
import android.text.TextUtils
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.test.bean.TestFeedbackProxyBean
import com.galtenor.kxqp.ui.test.bean.TestProxyBean
import com.google.gson.Gson
import logging.Logger

/** The test proxy settings that the test dialogs (app.dialog2) keep, under TestUtil. */
object TestUtil {

/**
 * Returns null when the key is missing or stored as an empty string; otherwise it parses the
 * stored text with Gson.
 */
fun getSavedProxyBean(context: Context, spKey: String): TestProxyBean? {
    val proxyJson = getSavedProxyJson(context, spKey);
    if (!TextUtils.isEmpty(proxyJson)) {
        val bean = Gson().fromJson(proxyJson, TestProxyBean::class.java)
        Logger.d("TestUtil", "getSavedProxyBean: $bean")
        return bean;
    }
    return null
}

fun getSavedProxyJson(context: Context, spKey: String): String? {
    return SpUtils.getInstance(context, "sp_test_config").getString(spKey, null);
}

/**
 * Clears all five proxy keys, including the DNS and UDP bypass keys that saveProxyFromFeedback
 * never writes.
 */
fun removeAllProxySp(context: Context) {
    Logger.d("TestUtil", "removeAllProxySp")
    removeProxySp(context, "sp_test_key_game_ip")
    removeProxySp(context, "sp_test_key_dl_ip")
    removeProxySp(context, "sp_test_key_login_ip")
    removeProxySp(context, "sp_test_key_dns")
    removeProxySp(context, "sp_test_key_udp_bypass")
}

fun removeProxySp(context: Context, spKey: String) {
    Logger.d("TestUtil", "removeProxySp key=$spKey")
    SpUtils.getInstance(context, "sp_test_config").remove(spKey)
}

/**
 * A null bean changes nothing, while a bean reporting isEmptyValue() deletes the stored key
 * instead of saving an empty value.
 */
fun saveProxy(
    context: Context,
    spKey: String,
    bean: TestProxyBean?
) {
    Logger.d("TestUtil", "saveProxy bean=$bean")
    bean?.let {
        if (bean.isEmptyValue()) {
            Logger.d("TestUtil", "saveProxy bean empty")
            removeProxySp(context, spKey)
            return
        }
        val json = bean.toString()
        saveProxyJson(context, spKey, json);
    }
}

/**
 * Writes only the game, download and login keys; each null sub-bean leaves its stored value as it
 * was.
 */
fun saveProxyFromFeedback(
    context: Context,
    fBean: TestFeedbackProxyBean?
) {
    Logger.d("TestUtil", "saveProxyFromFeedback fBean=$fBean")
    if (fBean == null) return
    fBean?.mGameBean?.let { saveProxy(context, "sp_test_key_game_ip", it) }
    fBean?.mDownloadBean?.let { saveProxy(context, "sp_test_key_dl_ip", it) }
    fBean?.mLoginBean?.let { saveProxy(context, "sp_test_key_login_ip", it) }
}

fun saveProxyJson(context: Context, spKey: String, spValue: String) {
    SpUtils.getInstance(context, "sp_test_config").commitString(spKey, spValue)
}
}
