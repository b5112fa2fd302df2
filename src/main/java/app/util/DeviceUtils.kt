/*
 * Reads device facts from Build constants, secure settings, telephony and connectivity services,
 * and hidden platform classes reached by reflection, and launches the developer-options screen.
 * Each reflective or service call catches its failure and returns a fallback such as false, 0, ""
 * or the caller's default. Three lookups store their first result in private fields: osBrandType,
 * miuiFlag and yunosVersion. osBrandType and miuiFlag are then reused for the rest of the process,
 * while yunosVersion is reused only once it is non-empty. getCarrierName calls hasSimCard before
 * reading the operator, and isMiui reads its property through getSystemProperty.
 */
package app.util

import account.dialog.ApiConfig
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.webkit.WebSettings
import app.info.DeviceInfo
import com.mibelor.na.R
import com.galtenor.kxqp.util.ToastUtil
import java.lang.reflect.Method
import java.util.Locale

/**
 * 设备信息工具类
 */
object DeviceUtils {
    
    /**
     * True only when the integer secure setting is positive; if the setting is absent, the default
     * 0 is used and the result is false.
     */
    fun isAdbDebugEnabled(context: Context): Boolean {
        val adbStatus = Settings.Secure.getInt(
            context.contentResolver,
            "ad" + "b_e" + "nab" + "led", 0
        )
        return adbStatus > 0
    }
    
    /**
     * Replaces the primary clip through the legacy text property, then shows a toast. Any failure
     * is printed and swallowed, so the caller gets no signal and no toast appears.
     */
    fun copyToClipboard(context: Context, text: String) {
        try {
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.text = text
            ToastUtil.showToast(context, R.string.copied)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * Branches are tested top to bottom using substring matches on the lower-cased manufacturer. A
     * "HUAWEI" manufacturer with brand "honor" (any case) reaches the honor branch before the
     * wider huawei one. Brand exactly "Huawei" still gets the huawei page on another manufacturer.
     * Unmatched vendors get the "fdxcourse" path on the same base URL.
     */
    fun getVendorSolutionUrl(): String {
        val baseUrl = ApiConfig.wwwBaseUrl
        return when {
            Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("xiaomi") -> "${baseUrl}solution/xiaomi"
            Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("oppo") -> "${baseUrl}solution/oppo"
            Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("oneplus") -> "${baseUrl}solution/oneplus"
            Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("vivo") -> "${baseUrl}solution/vivo"
            Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("huawei") && Build.BRAND.equals("HONOR", true) -> "${baseUrl}solution/honor"
            Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("huawei") || Build.BRAND == "Huawei" -> "${baseUrl}solution/huawei"
            Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("meizu") -> "${baseUrl}solution/meizu"
            Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("samsung") -> "${baseUrl}solution/samsung"
            else -> "${baseUrl}fdxcourse"
        }
    }
    
    /**
     * The SIM operator code is matched against fixed lists. For example, "46001" gives 中国联通, while
     * an unlisted "310260" gives "unknown-310260". With no SIM, the result is plain "unknown".
     */
    fun getCarrierName(context: Context): String {
        if (!hasSimCard(context)) {
            return "unknown"
        }
        val carrierName: String
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val carrierCode = telephonyManager.simOperator
        carrierName = when (carrierCode) {
            "46000", "46002", "46004", "46007", "46008", "46013" -> "中国移动"
            "46001", "46006", "46009", "46010" -> "中国联通"
            "46003", "46005", "46011", "46012" -> "中国电信"
            "46015" -> "中国广电"
            else -> "unknown-$carrierCode"
        }
        return carrierName
    }
    
    /**
     * Calls the one-argument static get of the SystemProperties class by reflection, so the clz
     * receiver is ignored. An empty result or any Throwable, such as a missing class or an access
     * failure, returns defaultValue.
     */
    fun getSystemProperty(propName: String?, defaultValue: String?): String? {
        return try {
            val clz = Class.forName("android.os.SystemProperties")
            val method: Method = clz.getDeclaredMethod("get", String::class.java)
            (method.invoke(clz, propName) as String).takeIf { TextUtils.isEmpty(it).not() } ?: defaultValue
        } catch (e: Throwable) {
            e.printStackTrace()
            defaultValue
        }
    }
    
    /**
     * Builds a JSON key-and-array fragment without braces, for example
     * "SUPPORTED_32_BIT_ABIS":["armeabi-v7a","armeabi"]. A comma follows every element except the
     * last, an empty array gives [], and the values are not escaped.
     */
    fun getSupported32BitAbis(): String {
        val supported32BitAbis = Build.SUPPORTED_32_BIT_ABIS
        val abisStringBuilder = StringBuilder()
        abisStringBuilder.append("\"SUPPORTED_32_BIT_ABIS\":").append("[")
        for (i in supported32BitAbis.indices) {
            abisStringBuilder.append(
                if (i == supported32BitAbis.size - 1)
                    "\"" + supported32BitAbis[i] + "\""
                else
                    "\"" + supported32BitAbis[i] + "\","
            )
        }
        abisStringBuilder.append("]")
        return abisStringBuilder.toString()
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun getSupported64BitAbis(): String {
        val abisStringBuilder = StringBuilder()
        val supported64BitAbis = Build.SUPPORTED_64_BIT_ABIS
        abisStringBuilder.append("\"SUPPORTED_64_BIT_ABIS\":").append("[")
        for (i in supported64BitAbis.indices) {
            abisStringBuilder.append(
                if (i == supported64BitAbis.size - 1)
                    "\"" + supported64BitAbis[i] + "\""
                else
                    "\"" + supported64BitAbis[i] + "\","
            )
        }
        abisStringBuilder.append("]")
        return abisStringBuilder.toString()
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun getSupportedAbis(): String {
        val supportedAbis = Build.SUPPORTED_ABIS
        val abisStringBuilder = StringBuilder()
        abisStringBuilder.append("\"SUPPORTED_ABIS\":").append("[")
        for (i in supportedAbis.indices) {
            abisStringBuilder.append(
                if (i == supportedAbis.size - 1)
                    "\"" + supportedAbis[i] + "\""
                else
                    "\"" + supportedAbis[i] + "\","
            )
        }
        abisStringBuilder.append("]")
        return abisStringBuilder.toString()
    }
    
    @TargetApi(3)
    fun getUserAgent(context: Context?): String {
        var ua: String = try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            e.printStackTrace()
            System.getProperty("http.agent")
        }
        if (TextUtils.isEmpty(ua))
            ua = ""
        return ua
    }
    
    /**
     * Tries three launches in order, each only if the previous startActivity threw. First the
     * public developer-settings action, then an explicit Settings component, then a prefixed
     * action string. NEW_TASK is set every time because the context may not be an Activity, and
     * only the last exception is printed.
     */
    fun openDevelopmentSettings(context: Context) {
        try {
            val intent = Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                val cn = ComponentName(
                    "com.android.settings",
                    "com.android.settings.DevelopmentSettings"
                )
                val intent = Intent()
                intent.component = cn
                intent.action = "android.intent.action.View"
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)

            } catch (e2: Exception) {
                try {
                    val intent = Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } catch (e3: Exception) {
                    e3.printStackTrace()
                }
            }
        }
    }
    
    /**
     * An empty operator string counts as no SIM.
     */
    fun hasSimCard(context: Context): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val operator = telephonyManager.simOperator

        return !TextUtils.isEmpty(operator)
    }
    
    // 系统品牌类型：-1未知，0 Android，1 华为鸿蒙
    private var osBrandType = -1
    
    /**
     * 获取系统品牌类型：用于识别华为鸿蒙系统，其他系统默认返回0
     * @return 0 Android；1 华为鸿蒙 harmony
     */
    fun getOsBrandType(): Int {
        // -1 means not yet computed; any other value is the cached answer.
        if (osBrandType != -1) {
            return osBrandType
        }
        try {
            // The BuildEx class is only found on firmware that provides it; elsewhere the lookup
            // throws, and the result falls through to 0.
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            val osBrand = buildExClass.getMethod("getOsBrand")
            buildExClass.classLoader?.let {
                // BuildEx is queried only when its class loader has no parent, meaning it came
                // from the platform boot class path; a copy from any other loader falls through to
                // 0.
                if (it.parent == null) {
                    val brand = osBrand.invoke(buildExClass)
                    // The getOsBrand result must equal "harmony" exactly to give 1; any other
                    // value gives 0.
                    osBrandType = if ("harmony" == brand) 1 else 0
                    return osBrandType
                }
            }
        } catch (e: Exception) {
            // 非华为手机或获取失败，默认为Android
        }
        osBrandType = 0
        return osBrandType
    }
    
    private var miuiFlag = -1 // -1未检测，0无标识，1有标识
    
    /**
     * The property result is cached in miuiFlag, so later calls skip the reflection. A non-empty
     * value means true.
     */
    fun isMiui(): Boolean {
        if (miuiFlag != -1) {
            return miuiFlag == 1
        }
        val hasMiuiPro = TextUtils.isEmpty(getSystemProperty("ro.mi.os.version.name", "")) == false
        miuiFlag = if (hasMiuiPro) 1 else 0
        return hasMiuiPro
    }
    
    @SuppressLint("MissingPermission")
    fun isMobileDataEnabled(context: Context): Boolean {
        // Calls the hidden getMobileDataEnabled by reflection; any failure, including a missing
        // method or a permission denial, yields false.
        return runCatching {
            val getMobileDataEnabledMethod: Method =
                ConnectivityManager::class.java.getDeclaredMethod("getMobileDataEnabled")
            getMobileDataEnabledMethod.isAccessible = true
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            getMobileDataEnabledMethod.invoke(connManager) as Boolean
        }.getOrDefault(false)
    }
    
    /**
     * 厂商或品牌为 vivo 时返回 true
     */
    fun isVivoPhone(): Boolean {
        val manufacturer = DeviceInfo.getManufacturer()
        val brand = DeviceInfo.getBrand()
        // A case-insensitive "vivo" match on either the manufacturer or the brand is enough.
        return "vivo".equals(manufacturer, true) || "vivo".equals(brand, true)
    }
    
    @JvmStatic
    @Synchronized
    fun isWifiOrEthernetConnected(context: Context): Boolean {
        val onlineStatus =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return when (onlineStatus?.type) {
            ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET -> onlineStatus?.isConnected == true
            else -> false
        }
    }
    
    /**
     * 云OS版本标识
     */
    private var yunosVersion = ""
    
    fun getYunosVersion(): String {
        // Only a non-empty value is cached, so on devices without the property the reflection runs
        // again on every call.
        if (yunosVersion.isNotEmpty()) {
            return yunosVersion
        }
        try {
            val systemPropertiesName = "android.os.SystemProperties"
            val systemPropertiesGetName = "get"
            val systemProperties = Class.forName(systemPropertiesName)
            val method = systemProperties.getMethod(
                systemPropertiesGetName,
                String::class.java,
                String::class.java
            )
            // Calls the two-argument static get with a null receiver and a null default.
            val object1 = method.invoke(null, "ro.yunos.version", null)
            if (TextUtils.isEmpty(object1 as String)) { //Yunos标识不存在
            } else { // 存在版本号，取值即可
                // Whitespace is trimmed before caching, so the stored version has no padding.
                yunosVersion = object1.trim()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return yunosVersion
    }
}
