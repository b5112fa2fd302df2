/*
 * Acceleration-duration screen for one game package. It sets up a video-watching helper and an ad
 * helper, paints two gradient backgrounds, links to the detail screen, and shows available coupons
 * in a dialog at most once. The package travels in the "pkg" extra, both through launchFrom and
 * onDetailClick. initView must run in onCreate before anything else touches the lateinit helpers.
 * After that they receive activity results, are refreshed in onResume and are released in
 * onDestroy.
 */
package com.galtenor.kxqp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import ads.splash.SplashManager

import app.boot.GameAdHelper
import app.boot.WatchVideoHelper
import app.dialog.CouponDialog
import app.push.StoragePermissionActivity
import app.stats3.BiReporter
import app.util.CouponManager
import com.galtenor.kxqp.ui.data.model.Coupon
import app.util.DrawableFactory

import com.mibelor.na.R

class AccelerateDurationActivity : StoragePermissionActivity() {

    companion object {

        @JvmStatic
        fun launchFrom(context: Context, pkg: String) {
            val intent = Intent(context, AccelerateDurationActivity::class.java)
            intent.putExtra("pkg", pkg)
            context.startActivity(intent)
        }
    }

    private val backButton by lazy { findViewById<View>(R.id.iv_back) }
    private val detailButton by lazy { findViewById<View>(R.id.tv_acc_detail) }
    private val background1 by lazy { findViewById<View>(R.id.bg1) }
    private val background2 by lazy { findViewById<View>(R.id.bg2) }
    private val pkgName by lazy { intent.getStringExtra("pkg") ?: "" }

    private lateinit var watchVideoHelper: WatchVideoHelper
    private lateinit var gameAdHelper: GameAdHelper

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onDetailClick(v: View) {
        val intent = Intent(this, AccelerateDetailActivity::class.java)
        intent.putExtra("pkg", pkgName)
        startActivity(intent)
        reportClick("游戏加速时长页_明细按钮", "进入游戏加速明细页")
    }

    /**
     * Holds the first coupon dialog shown; once it is set, later coupon updates are ignored for
     * the life of this activity.
     */
    private var resultDialog: CouponDialog? = null

    /**
     * Runs on every coupon update, but only the first non-empty list opens a dialog. A null or
     * empty list returns without setting resultDialog. For example, updates of [], then [c1], then
     * [c1, c2] show one dialog containing c1 only.
     */
    private fun onDataLoaded(data: List<Coupon>?) {
        if (null == resultDialog) {
            if (data.isNullOrEmpty()) return
            val dialog = CouponDialog(this, "游戏加速时长页")
            dialog.setCoupons(data)
            dialog.show()
            resultDialog = dialog
        }
    }

    private fun bindClicks() {
        backButton.setOnClickListener { onBackClick(it) }
        detailButton.setOnClickListener { onDetailClick(it) }
    }

    private fun reportClick(buttonName: String, buttonFunction: String) {
        val buttonParams = HashMap<String, String>()
        buttonParams["page_type"] = "游戏加速时长页"
        buttonParams["button_name"] = buttonName
        buttonParams["button_function"] = buttonFunction
        BiReporter.reportClickEvent(buttonParams)
    }

    private fun initView() {
        watchVideoHelper = WatchVideoHelper(this, pkgName, false).apply {
            setupViews()
        }
        // Counted every time initView runs, which is once per onCreate, so a recreated activity
        // counts again.
        SplashManager.addLaunchCount()
        gameAdHelper = GameAdHelper(this, "游戏加速时长页").apply {
            setupAd(pkgName)
        }
        // The 8 dp radius is applied only to the top-left and top-right corners of both
        // backgrounds.
        val dp8 = 8F
        background1.background = DrawableFactory.createGradientDrawable(
            intArrayOf(Color.parseColor("#335779f8"), Color.parseColor("#005679f8")),
            topLeftCornerDp = dp8, topRightCornerDp = dp8
        )
        background2.background = DrawableFactory.createGradientDrawable(
            intArrayOf(Color.parseColor("#2ef0c469"), Color.parseColor("#00f7d086")),
            topLeftCornerDp = dp8, topRightCornerDp = dp8
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the video helper can handle results from activities it started itself.
        watchVideoHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accelerate_duration)
        initView()
        bindClicks()
        // Observed with this activity as owner; each update goes through onDataLoaded, which
        // decides whether a dialog appears.
        CouponManager.getAvailableCoupons().observe(this) { onDataLoaded(it) }
        val openParams = HashMap<String, String>().apply {
            put("current_page", "游戏加速时长页")
            put("game_packagename", pkgName)
        }
        BiReporter.reportPageOpen(openParams)
    }

    /**
     * Releases both helpers created in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        watchVideoHelper.release()
        gameAdHelper.destroyAd()
    }

    override fun onResume() {
        super.onResume()
        BiReporter.setCurrentPage("游戏加速时长页")
        gameAdHelper.refreshAd()
        watchVideoHelper.resumeVipGoodView()
    }
}
