/*
 * When experiment AE group 1 is active, fetches a floating-view config and shows a floating image
 * view on the given activity. Taps on the view lead to a web page, a URI view, an assistant key or
 * a game details screen. The config is fetched on an IO coroutine, and the view is built and bound
 * on the main dispatcher. The view is shown only after its image loads and while enabled is true.
 * One FloatView is reused across calls and observes the activity lifecycle.
 */
package app.manager

import abtest.AbUtil
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.download5.GameInfoCache
import app.log.Logger
import app.repository.FloatViewRepository
import com.galtenor.kxqp.callback.ImageLoadingListener
import com.galtenor.kxqp.network.result.ResultHelper
import com.galtenor.kxqp.ui.CommonWebActivity
import com.galtenor.kxqp.ui.GameDetailsActivity
import com.galtenor.kxqp.ui.data.model.FloatViewConfig
import com.galtenor.kxqp.ui.widget.floatview.FloatView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import wx.assistant.AssistantHelp

class FloatViewManager {
    private val tag = "FloatViewManager"
    private var floatView: FloatView? = null
    private var enabled = true

    fun checkToShowFloatView(activity: FragmentActivity) {
        if (AbUtil.isAbEffective("AE",1)) {
            // Runs in GlobalScope, so the fetch is not bound to the activity; nothing is shown if
            // the result fails, carries no data, or isShow() is false.
            GlobalScope.launch(Dispatchers.IO) {
                val result = FloatViewRepository.getInstance()
                    .fetchFloatViewConfig(activity)
                if (ResultHelper.isSuccessful(result)) {
                    val floatViewConfig = result.data
                    if (floatViewConfig != null && floatViewConfig.isShow()) {
                        showFloatView(activity, floatViewConfig)
                    }
                }
            }
        }
    }

    fun showFloatView(activity: FragmentActivity, config: FloatViewConfig) {
        // Returns early while an existing view is visible, so a new config does not rebind a view
        // already on screen.
        if (floatView != null && floatView!!.isShown()) {
            return
        }
        Logger.d(tag, "showFloatView")
        GlobalScope.launch(Dispatchers.Main) {
            if (floatView == null) {
                floatView = FloatView(activity)
            }
            // The reused view is registered as a lifecycle observer of the activity passed to this
            // call.
            activity.lifecycle.addObserver(floatView!!)

            floatView?.setConfig(config)
            floatView?.setClickListener {
                handleRedirect(activity, config.redirectType, config.redirect ?: "")
            }
            floatView?.loadImage(config.img ?: "", object : ImageLoadingListener{
                override fun onLoadingComplete(bmp: Bitmap?) {
                    Logger.d(tag, "onLoadingComplete: $bmp")
                    // The view appears only once the image has loaded; a failed load leaves it
                    // hidden.
                    if (enabled) {
                        floatView?.show()
                    }
                }

                override fun onLoadingFailed() {

                }
            })
        }
    }

    fun handleRedirect(context: FragmentActivity, type: Int, redirect: String) {
        var intent : Intent? = null
        // Types 0, 1 and 3 build an intent, and type 2 navigates directly through AssistantHelp.
        // Any other type does nothing. For example, type 1 with a URI redirect opens it in
        // whichever app handles ACTION_VIEW.
        when(type) {
            0 -> {
                intent = Intent(context, CommonWebActivity::class.java)
                intent.putExtra("src", 3)
                intent.putExtra("url", redirect)
            }
            1 -> {
                intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(redirect)
            }
            2 -> {
                AssistantHelp.jumpByKey(context, redirect, null)
            }
            3 -> {
                val gameInfo = GameInfoCache.getInfo(context, redirect)
                // The details screen gets the package name and button status from the cached info
                // for the redirect package.
                intent = Intent(context, GameDetailsActivity::class.java)
                intent.putExtra(GameDetailsActivity.pkgKey, gameInfo.packageName)
                intent.putExtra(GameDetailsActivity.btnStatusKey, gameInfo.buttonStatus)
            }
        }
        // If no activity can handle the intent, most likely for a type 1 URI, the failure is
        // logged and otherwise ignored.
        intent?.let {
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Logger.d(tag, "no activity for redirect: $redirect")
            }
        }
    }

    fun resume() {
        // Sets the flag and shows the existing view; if showFloatView has never created one, only
        // the flag changes.
        enabled = true
        floatView?.show()
    }
}
