/*
 * Reads device facts: ABI lists rendered as JSON fragments, HarmonyOS and YunOS checks done
 * through reflection, a secure-settings flag, a launcher for the developer settings screen and a
 * tutorial URL chosen by manufacturer. Both OS checks keep their result in file-level variables,
 * so later calls skip the reflection. The exception is an empty YunOS result, which is looked up
 * again on every call. The functions share no other state and need no call order.
 */
package com.galtenor.kxqp.util

import android.annotation.TargetApi
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import java.util.Locale

const val TAG = "DevicesUtil"

/**
 * 返回支持的 32 位 ABI 列表（JSON 片段）
 */
fun getSUPPORTED_32_BIT_ABIS(): String {
    // Joins the ABIs with commas and leaves no trailing comma, so two entries give
    // "SUPPORTED_32_BIT_ABIS":["a","b"]. An empty array, or a system before Lollipop, yields an
    // empty list. Entries are not escaped.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val strings = StringBuilder()
        val abis = Build.SUPPORTED_32_BIT_ABIS
        strings.append("\"SUPPORTED_32_BIT_ABIS\":[")
        for (i in abis.indices) {
            if (i == abis.size - 1) {
                strings.append("\"" + abis[i] + "\"")
            } else {
                strings.append("\"" + abis[i] + "\",")
            }
        }
        strings.append("]").toString()
    } else {
        ("\"SUPPORTED_32_BIT_ABIS\":[]")
    }
}

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
/**
 * 返回支持的 64 位 ABI 列表（JSON 片段）
 */
fun getSUPPORTED_64_BIT_ABIS(): String {
    // Uses the same comma joining as the 32-bit builder, and an empty array yields [].
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val strings = StringBuilder()
        val abis = Build.SUPPORTED_64_BIT_ABIS
        strings.append("\"SUPPORTED_64_BIT_ABIS\":[")
        for (i in abis.indices) {
            if (i == abis.size - 1) {
                strings.append("\"" + abis[i] + "\"")
            } else {
                strings.append("\"" + abis[i] + "\",")
            }
        }
        strings.append("]").toString()
    } else {
        ("\"SUPPORTED_64_BIT_ABIS\":[]")
    }
}


@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun getSUPPORTED_ABIS(): String {

    // Uses the same comma joining as the other ABI builders, covering every supported ABI.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val strings = StringBuilder()
        val abis = Build.SUPPORTED_ABIS
        strings.append("\"SUPPORTED_ABIS\":[")
        for (i in abis.indices) {
            if (i == abis.size - 1) {
                strings.append("\"" + abis[i] + "\"")
            } else {
                strings.append("\"" + abis[i] + "\",")
            }
        }
        strings.append("]").toString()
    } else {
        ("\"SUPPORTED_ABIS\":[]")
    }

}
/**
 * Caches the isHarmonyOS result: -1 means not yet checked, and afterwards the value is 1 or 0.
 */
private var mHarmonyOS = -1

fun isHarmonyOS(): Int {
    if (mHarmonyOS != -1) {
        return mHarmonyOS
    }
    // A missing class or method, or any other exception, falls through and caches 0. A class
    // loader that has a parent gives 0 as well, so neither case is retried.
    try {
        val cls = Class.forName("com.huawei.system.BuildEx")
        val invoker = cls.getMethod("getOsBrand")
        cls.classLoader?.let {
            // 只有 cls 的 classLoader 的 parent 为空（BootClassLoader）时才判断系统品牌，否则视为非鸿蒙
            if (it.parent == null) {
                // Only the exact lowercase string "harmony" counts as 1.
                mHarmonyOS = if ("harmony" == invoker.invoke(cls)) 1 else 0
                return mHarmonyOS
            }
        }
    } catch (e: Exception) {
    }
    mHarmonyOS = 0
    return mHarmonyOS
}


/**
 * An empty value means unknown, so devices without the property repeat the reflective lookup on
 * every call.
 */
private var mYunOS = ""
//YunOS     检测ro.yunos.version键值, 如果存在则为YunOS系统
fun isYunOS(): String {
    if (mYunOS.isNotEmpty()) {
        return mYunOS
    }
    try {
        val c = Class.forName("android.os.SystemProperties")
        val get = c.getMethod("get", String::class.java, String::class.java)
        // Passes null as the default. A null return fails the String cast and lands in the catch,
        // which returns the empty cache.
        val returnValue = get.invoke(null, "ro.yunos.version", null) as String
        if (!TextUtils.isEmpty(returnValue)) {
            mYunOS = returnValue.trim()
            return mYunOS
        }
        return mYunOS
    } catch (e: Exception) {
        e.printStackTrace()
        return mYunOS
    }
}

fun checkAdbDebug(context: Context): Boolean {
    val key = StringBuilder("ad").append("b_e").append("nab").append("led")
    // Reads a secure integer setting under the key built above, defaulting to 0 when it is absent.
    // Any positive value counts as true.
    val ret = Settings.Secure.getInt(context.contentResolver, key.toString(), 0)
    Log.d(TAG, "CHECKADBDEBUG $ret")
    return if (ret > 0) {
        true
    } else {
        false
    }
}

/*  启动用户调试模式 */
fun goToUsbDebugUi(context: Context) {
    // Tries three intents in order and moves to the next only when startActivity throws. NEW_TASK
    // is needed because the context may not be an Activity.
    try {
        val intent = Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    } catch (e: Exception) {
        try {
            val componentName = ComponentName(
                "com.android.settings",
                "com.android.settings.DevelopmentSettings"
            )
            val intent = Intent()
            intent.component = componentName
            intent.action = "android.intent.action.View"
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e1: Exception) {
            try {
                val intent = Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e2: Exception) {
                // If all three attempts fail, only the last exception is printed and the function
                // returns normally.
                e2.printStackTrace()
            }
        }
    }

}

private const val OPTIMIZATION_DOMAIN = "https://accel.example/"

/**
 * @Description 根据手机厂商返回对应的网络优化教程地址
 */
fun getAntiDroppingUrlByManufacturer(): String {
    Log.d(TAG, "MANUFACTURER: " + Build.MANUFACTURER)
    // The branches are checked top to bottom, so the first matching substring wins. Huawei also
    // matches when BRAND is exactly "Huawei", whatever MANUFACTURER says.
    val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
    return when {
        manufacturer.contains("xiaomi") -> {
            OPTIMIZATION_DOMAIN + "solution/xiaomi"
        }
        manufacturer.contains("oppo") -> {
            OPTIMIZATION_DOMAIN + "solution/oppo"
        }
        manufacturer.contains("oneplus") -> {
            OPTIMIZATION_DOMAIN + "solution/oneplus"
        }
        manufacturer.contains("vivo") -> {
            OPTIMIZATION_DOMAIN + "solution/vivo"
        }
        (manufacturer.contains("huawei")) || (Build.BRAND=="Huawei") -> {
            OPTIMIZATION_DOMAIN + "solution/huawei"
        }
        manufacturer.contains("meizu") -> {
            OPTIMIZATION_DOMAIN + "solution/meizu"
        }
        manufacturer.contains("samsung") -> {
            OPTIMIZATION_DOMAIN + "solution/samsung"
        }
        else -> {

            "https://tools.example/fdxcourse/"
        }
    }
}
