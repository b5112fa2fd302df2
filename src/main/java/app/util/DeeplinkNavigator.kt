/*
 * Routes a push-click deeplink to either a web page or an in-app screen. navigate logs and reports
 * the click, then stops if there is no deeplink; http and https links go to openWebLink, and
 * anything else goes to openAppLink. openAppLink parses an intent URI and pins it to this app's
 * package. Apart from a component named "javaClass", every target, including in-app web pages, is
 * started right after MainActivity. Both openers log and swallow their exceptions, so a bad link
 * opens nothing and does not crash the caller.
 */
package app.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.log.Logger
import app.stats3.BiReporter
import com.android.push.core.DeeplinkInfo
import com.galtenor.kxqp.ui.CommonWebActivity
import com.galtenor.kxqp.ui.MainActivity
import java.util.Locale

/**
 * Deeplink 导航器，处理点击推送通知后的页面跳转逻辑。
 * 根据 deeplink 的协议类型，分别以「应用内Activity跳转」或「网页跳转」的方式打开。
 * */
object DeeplinkNavigator {

    @JvmStatic
    fun isWebLink(deeplink: String): Boolean {
        return try {
            Uri.parse(deeplink).scheme?.lowercase(Locale.ROOT) in arrayOf("http", "https")
        } catch (e: Exception) {
            Log.e("ManufacturePush", "isWeb: $e")
            false
        }
    }

    @JvmStatic
    fun navigate(activity: Activity, data: DeeplinkInfo) {
        Logger.d("ManufacturePush", "navigation: $data")
        BiReporter.reportPushClickEvent(data)
        // The click is reported before this check, so a push with no deeplink is still counted but
        // opens nothing.
        val deeplink = data.deeplink ?: return
        if (isWebLink(deeplink)) {
            // equals on a nullable string returns false for a null clickType, so such links open
            // in the in-app web page.
            val isOutWeb = data.clickType.equals("outer")
            openWebLink(activity, deeplink, isOutWeb)
        } else {
            openAppLink(activity, deeplink)
        }
    }

    @JvmStatic
    fun openAppLink(activity: Activity, deeplink: String) {
        try {
            val packageName = activity.packageName
            // URI_INTENT_SCHEME accepts "intent:" URIs that can carry an action, component,
            // selector and extras.
            val intent = Intent.parseUri(deeplink, Intent.URI_INTENT_SCHEME)
            if (null == intent) return
            // Setting this app's package on both the intent and its selector makes the intent
            // resolve only to this app's own activities.
            intent.setPackage(packageName)
            intent.selector?.setPackage(packageName)
            val component = intent.component
            // An explicit component from another package, on the intent or its selector, aborts
            // without starting anything.
            if (component != null && component.packageName != packageName) return
            if (intent.selector?.component?.packageName.let { it != null && it != packageName }) return
            // Only a component class named exactly "javaClass" starts alone; every other target is
            // started right after MainActivity.
            if (intent.component?.className == "javaClass") {
                activity.startActivity(intent)
            } else {
                val intentMain = Intent(activity, MainActivity::class.java)
                activity.startActivity(intentMain)
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("ManufacturePush", "openActivity: $e")
        }
    }

    @JvmStatic
    fun openWebLink(activity: Activity, deeplink: String, isOutSideWebLink: Boolean) {
        try {
            if (isOutSideWebLink) {
                // Outer links go to whichever installed app handles ACTION_VIEW for the URL,
                // usually a browser.
                val uri = Uri.parse(deeplink)
                val intentWeb = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intentWeb)
            } else {
                val intent = Intent(activity, CommonWebActivity::class.java)
                intent.putExtra("url", deeplink)
                intent.putExtra("src", 3)
                val intentMain = Intent(activity, MainActivity::class.java)
                activity.startActivity(intentMain)
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("ManufacturePush", "openWeb: $e")
        }
    }
}
