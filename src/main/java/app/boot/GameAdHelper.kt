/*
 * Drives one ad slot on a screen of the given activity: setupAd wires the view model, container
 * and close button, loadAd requests an ad once through BannerAdManager, and dismissAd or destroyAd
 * take it down. setupAd must run first, because loadAd needs the lateinit view model and
 * hideAdViews needs the lateinit container. The ad view itself arrives in the ACTION_AD_SHOW
 * callback, where it is added to the fl_ad container and the close button appears. Each stage of
 * the request is reported through reportAdExposure. refreshAd re-reads VIP status before loading,
 * so isVip stays false until it runs.
 */
package app.boot

import account.viewmodel.GameLaunchViewModel
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.galtenor.kxqp.avds.AvdSplashCallBackImp
import com.galtenor.kxqp.avds.CallBackForAdAction
import com.galtenor.kxqp.avds.NativeAvd
import com.galtenor.kxqp.avds.banner.BannerAdManager
import com.galtenor.kxqp.info.DataInfo
import com.galtenor.kxqp.ui.activity.GameLaunchActivity
import com.galtenor.kxqp.ui.vip.VipManager
import com.galtenor.kxqp.util.ToastUtil
import com.mibelor.na.R
import logging.Logger

class GameAdHelper(
    val activity: FragmentActivity,
    private val entry: String
) {

    private var bannerAdManager: BannerAdManager? = null
    /**
     * Updated only by refreshAd; a direct loadAd call uses the last value, false at first.
     */
    private var isVip = false
    /**
     * Set before the request starts and never reset, so a failed request is not retried by later
     * loadAd or refreshAd calls on this helper.
     */
    private var hasLoadedAd = false
    /**
     * Set by dismissAd and never reset, so it also stays true when ads were not allowed at load
     * time.
     */
    var dismissed = false
        private set
    private lateinit var mViewModel: GameLaunchViewModel
    /**
     * Looked up on first use, so the activity's layout must be set by then.
     */
    private val closeAdView by lazy {
        activity.findViewById<View>(R.id.iv_close_ad)
    }
    private val adContainer by lazy {
        activity.findViewById<FrameLayout>(R.id.fl_ad)
    }
    private lateinit var infoAdContainer: ConstraintLayout
    private val explainView by lazy {
        activity.findViewById<View>(R.id.tv_launch_ad_explain)
    }
    /**
     * Runs after the close button's own dismissAd, so the ad is already hidden when it is called.
     */
    var closeListener: (() -> Unit)? = null

    /**
     * 初始化广告相关视图
     */
    fun setupAd(targetPkg: String) {
        mViewModel = ViewModelProvider(activity).get(GameLaunchViewModel::class.java)
        mViewModel.loadGameInfo(activity, targetPkg)
        infoAdContainer = activity.findViewById(R.id.include_game_ad)
        // Outside GameLaunchActivity the included ad layout loses its padding.
        if (activity !is GameLaunchActivity) {
            infoAdContainer.setPadding(0, 0, 0, 0)
        }
        explainView.setVisibility(View.GONE)
        closeAdView.setOnClickListener { view ->
            dismissAd()
            closeListener?.invoke()
        }
    }

    fun loadAd() {
        Logger.d(GameAdHelper.TAG, "loadAd: hasLoadedAd = $hasLoadedAd,  isVip = $isVip")
        if (hasLoadedAd) {
            return
        }
        // When ads are not allowed the slot is hidden and marked dismissed without creating a
        // manager, so later closeAd, onResume and destory calls do nothing.
        if (BannerAdManager.canShowAd(activity, 2, isVip) == false) {
            Logger.d(GameAdHelper.TAG, "can not ShowAd: ")
            dismissAd()
            return
        }
        bannerAdManager = BannerAdManager(entry)
        hasLoadedAd = true
        mViewModel.reportAdExposure("开始请求")
        // The first callback gets the loaded ad and asks the manager to show it; the second
        // receives display events, where the view is actually attached.
        bannerAdManager?.loadAd(activity, object : BannerAdManager.CallBack {
            override fun call(avd: NativeAvd?) {
                if (avd != null) {
                    try {
                        // An exception while showing is only printed; no failure is reported for
                        // it.
                        bannerAdManager?.showAd()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    mViewModel.reportAdExposure("失败", "获取失败")
                }
            }
        }, object : CallBackForAdAction {
            override fun onHandle(action: Int, map: Map<String, Any?>) {
                Logger.d(GameAdHelper.TAG, "onAdHandle: action = $action")
                // Only ACTION_AD_SHOW carrying an "ad_view" key is handled; other actions are just
                // logged.
                if (action == AvdSplashCallBackImp.ACTION_AD_SHOW) {
                    if (map.containsKey("ad_view")) {
                        val view = map.get("ad_view") as View?
                        Logger.d(GameAdHelper.TAG, "onAdHandle: view = $view, map = $map")
                        if (view != null) {
                            adContainer.addView(view)
                            closeAdView.setVisibility(View.VISIBLE)
                            // Concatenating with "" turns a missing value into the text "null"
                            // instead of throwing.
                            val adPlat = "" + map.get("adPlat")
                            val adId = "" + map.get("adId")
                            val tag = "" + map.get("tag")
                            Logger.d(
                                GameAdHelper.TAG,
                                "信息流-平台:" + adPlat + ", Id:" + adId + ", tag:" + tag + ", ty:" + bannerAdManager?.strategyType + ", price:" + bannerAdManager?.bestParallelAdBean?.price
                            )
                            // The same summary is shown as a toast only when ad debug info is on.
                            if (DataInfo.isShowAdDebugInfo() == true) {
                                ToastUtil.showToast(
                                    activity,
                                    "信息流-平台:" + adPlat + ", Id:" + adId + ", tag:" + tag + ", ty:" + bannerAdManager?.strategyType + ", price:" + bannerAdManager?.bestParallelAdBean?.price
                                )
                            }

                            mViewModel.reportAdExposure("成功", "", adPlat, adId)


                        } else {
                            mViewModel.reportAdExposure("失败", "填充失败")
                        }
                    }
                }
            }

            // Remember and dismiss events are only logged; the slot is not hidden here.
            override fun onRemember() {
                Logger.d(GameAdHelper.TAG, "onAdRemember: ")
            }

            override fun onAdDismiss(action: Int) {
                Logger.d(GameAdHelper.TAG, "onAdDismiss: $action")
            }
        })
    }

    /**
     * The manager is kept and hasLoadedAd stays true, so loadAd will not request a new ad
     * afterwards.
     */
    fun destroyAd() {
        bannerAdManager?.destory()
    }

    fun refreshAd() {
        isVip = VipManager.getInstance(activity).isVip()
        loadAd()
        // Reaches only a manager that loadAd created; otherwise nothing happens.
        bannerAdManager?.onResume()
    }

    fun hideAdViews() {
        adContainer.removeAllViews()
        infoAdContainer.visibility = View.GONE
        closeAdView.visibility = View.GONE
    }

    /**
     * Closes the manager's ad if one exists, then clears and hides the views.
     */
    fun dismissAd() {
        dismissed = true
        bannerAdManager?.closeAd()
        hideAdViews()
    }

    companion object {
        private const val TAG = "GameAdHelper"
    }
}
