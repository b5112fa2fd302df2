/*
 * A floating ball window that shows a VIP promotion image. It passes taps to a click listener and
 * can be dismissed with a close icon for two days. show checks the close time stored in shared
 * preferences, then schedules an exposure report three seconds later unless one has already been
 * sent. Touches reach onActiveAt in screen coordinates and are split between the close icon and
 * the rest of the ball. config supplies the link and open-way fields for both exposure and click
 * reports, and the lifecycle hooks fire only once this object is registered as an observer.
 */
package com.galtenor.kxqp.ui.widget.floatview

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import ad.version.DayElapsedChecker
import app.stats3.BiReporter
import com.mibelor.na.R
import com.galtenor.kxqp.callback.ImageLoadingListener
import com.galtenor.kxqp.gs.util.GlideUtil
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.gs.util.reportDialogClick
import com.galtenor.kxqp.gs.util.reportDialogShow
import com.galtenor.kxqp.ui.data.model.FloatViewConfig
import ui.floatwindow.FloatLogoWindow

class FloatView(activity : Activity) : FloatLogoWindow(activity), LifecycleObserver {
    private var clickListener : View.OnClickListener? = null
    private var config : FloatViewConfig?=null
    private var floatBg : ImageView? = null
    private var closeImage: ImageView? = null
    /**
     * Set once the delayed exposure report has run. After that, show schedules no more reports and
     * onPause cancels nothing.
     */
    private var exposed = false

    // Reports the exposure of the float ball once it has stayed visible
    private val delayedShowTask = Runnable {
        // redirectType 1 and 2 each select their own link_open_way label. A null config or any
        // other type gets the third label, and a missing redirect is sent as an empty string.
        val data: HashMap<String, String> = HashMap()
        data["content_type"] = "私域VIP悬浮球"
        data["expose_banner_order"] = "1"
        data["link_address"] = config?.redirect ?: ""
        if (config?.redirectType == 1) {
            data["link_open_way"] = "外部浏览器"
        } else if (config?.redirectType == 2) {
            data["link_open_way"] = "微信小程序"
        } else {
            data["link_open_way"] = "内置浏览器"
        }
        BiReporter.reportContentExposure(data)
        exposed = true
    }

    override fun createView(inflater : LayoutInflater) : View {
        // References to the background and close icons are kept so onActiveAt and loadImage can
        // reach them later.
        val view = inflater.inflate(R.layout.float_view_ball, null)
        floatBg = view.findViewById(R.id.iv_float_bg)
        closeImage = view.findViewById(R.id.iv_close)
        return view;
    }

    override fun onIdleAt(x : Float, y : Float) {

    }

    override fun show() {
        // While the two-day hold after a close is still running, the ball is neither shown nor
        // reported.
        if (shouldShow(activity)) {
            super.show()
            reportDialogShow("私域VIP悬浮球")

            // 3秒后上报
            if(!exposed) {
                // The report runs only if the task is still queued 3000 ms later. Closing the ball
                // and onPause both remove it.
                mainHandler.postDelayed(delayedShowTask, 3000L)
            }
        }
    }

    override fun onActiveAt(x : Float, y : Float) {
        // x and y are compared with the close icon's on-screen position, so they must be screen
        // coordinates. If the close icon is hidden or missing, every touch counts as a click on
        // the ball.
        if (closeImage?.visibility == View.VISIBLE && isTouchInView(
                closeImage,
                x,
                y
            )
        ) {
            // 触摸点在关闭按钮上，处理关闭事件
            hide()
            mainHandler.removeCallbacks(delayedShowTask)
            // Stores the current time, which shouldShow then uses to keep the ball hidden.
            saveCloseTime(activity)
            reportDialogClick(
                "私域VIP悬浮球",
                "私域VIP悬浮球_关闭按钮",
                "关闭悬浮球"
            )
        } else {
            // The listener receives floatBg as the clicked view, not the view that was actually
            // touched.
            clickListener?.onClick(floatBg)
            reportClick()
        }
    }

    fun shouldShow(context : Context) : Boolean {
        val closeTime = SpUtils.getInstance(context, "sp_float_view").getLong(
            "sp_key_float_view_close_time", 0L
        )
        //从未点击关闭，允许展示
        if (closeTime == 0L) {
            return true
        }
        //未满两天，不展示
        return DayElapsedChecker.isDaysElapsed(closeTime, 2)
    }

    fun loadImage(url : String, loadingListener : ImageLoadingListener) {
        // floatBg is null until createView has run, and in that case the load is skipped.
        // Whitespace around the url is trimmed.
        if (floatBg != null) {
            GlideUtil.setImageDrawable(activity, url.trim(), floatBg!!, loadingListener)
        }
    }

    fun isTouchInView(view : View?, x : Float, y : Float) : Boolean {
        if (view == null) {
            return false
        }
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val viewX = location[0]
        val viewY = location[1]
        val viewWidth = view.width
        val viewHeight = view.height
        // Edges count as inside. For example, a 40×40 icon at (100, 200) covers x 100..140 and y
        // 200..240.
        return (x >= viewX && x <= viewX + viewWidth && y >= viewY && y <= viewY + viewHeight)
    }

    fun saveCloseTime(context : Context) {
        SpUtils.getInstance(context, "sp_float_view").putLong(
            "sp_key_float_view_close_time", System.currentTimeMillis()
        )
    }

    /**
     * Builds the same fields as the exposure task but sends them as a click.
     */
    fun reportClick() {
        val data : HashMap<String, String> = HashMap()
        data["content_type"] = "私域VIP悬浮球"
        data["expose_banner_order"] = "1"
        data["link_address"] = config?.redirect ?: ""

        if (config?.redirectType == 1) {
            data["link_open_way"] = "外部浏览器"
        } else if (config?.redirectType == 2) {
            data["link_open_way"] = "微信小程序"
        } else {
            data["link_open_way"] = "内置浏览器"
        }
        BiReporter.reportContentClick(data)
    }

    fun setConfig(config : FloatViewConfig?) {
        this.config = config
    }

    fun setClickListener(clickListener : View.OnClickListener?) {
        this.clickListener = clickListener
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Hides the ball when the observed lifecycle is destroyed, if it is still shown.
        if (isShown) {
            hide()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // A report that has already run is unaffected. A pending one is dropped, and onResume does
        // not post it again, so only a later show call can schedule it.
        if (!exposed) {
            mainHandler.removeCallbacks(delayedShowTask)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {

    }
}
