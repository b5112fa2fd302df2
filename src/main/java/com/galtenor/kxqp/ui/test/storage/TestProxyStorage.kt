/*
 * Stores test proxy settings as strings in the "sp_test_config" preferences file under fixed keys.
 * saveProxy writes a bean's toString() output, and getSavedProxy parses that value back with Gson.
 * A round trip therefore depends on TestProxyBean.toString producing JSON that Gson can read.
 * saveProxiesFromFeedback and removeAllProxies share the same key names.
 */
package com.galtenor.kxqp.ui.test.storage

import android.content.Context
import android.text.TextUtils
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.test.bean.TestFeedbackProxyBean
import com.galtenor.kxqp.ui.test.bean.TestProxyBean
import com.google.gson.Gson

fun saveString(context: Context, spKey: String, spValue: String) {
    val sp = SpUtils.getInstance(context, "sp_test_config")
    sp.commitString(spKey, spValue)
}

fun getString2(context: Context, spKey: String): String? {
    val sp = SpUtils.getInstance(context, "sp_test_config")
    // A missing key returns null, not an empty string.
    return sp.getString(spKey, null)
}

fun removeString(context: Context, spKey: String) {
    LogUtil2.d("TestUtil", "removeProxySp key=$spKey")
    val sp = SpUtils.getInstance(context, "sp_test_config")
    sp.remove(spKey)
}

/**
 * Clears five keys, including the dns and udp_bypass keys, which saveProxiesFromFeedback never
 * writes.
 */
fun removeAllProxies(context: Context) {
    LogUtil2.d("TestUtil", "removeAllProxySp")
    removeString(context, "sp_test_key_game_ip")
    removeString(context, "sp_test_key_dl_ip")
    removeString(context, "sp_test_key_login_ip")
    removeString(context, "sp_test_key_dns")
    removeString(context, "sp_test_key_udp_bypass")
}

fun saveProxy(context: Context, spKey: String, bean: TestProxyBean?) {
    LogUtil2.d("TestUtil", "saveProxy bean=$bean")
    // A null bean leaves any stored value as it is.
    if (bean == null) return
    // An empty bean removes the key rather than storing an empty entry.
    if (bean.isEmptyValue) {
        LogUtil2.d("TestUtil", "saveProxy bean empty")
        removeString(context, spKey)
    } else {
        saveString(context, spKey, bean.toString())
    }
}

fun getSavedProxy(context: Context, spKey: String): TestProxyBean? {
    val spValue = getString2(context, spKey)
    // A null or empty stored value returns null without calling Gson.
    if (!TextUtils.isEmpty(spValue)) {
        val bean = Gson().fromJson(spValue, TestProxyBean::class.java)
        LogUtil2.d("TestUtil", "getSavedProxyBean: $bean")
        return bean
    }
    return null
}

fun saveProxiesFromFeedback(context: Context, fBean: TestFeedbackProxyBean?) {
    LogUtil2.d("TestUtil", "saveProxyFromFeedback fBean=$fBean")
    if (fBean == null) return

    // A sub-bean that is absent leaves its previous key untouched. One that is present but empty
    // clears the key through saveProxy.
    fBean.mGameBean?.let {
        saveProxy(context, "sp_test_key_game_ip", it)
    }

    fBean.mDownloadBean?.let {
        saveProxy(context, "sp_test_key_dl_ip", it)
    }

    fBean.mLoginBean?.let {
        saveProxy(context, "sp_test_key_login_ip", it)
    }
}
