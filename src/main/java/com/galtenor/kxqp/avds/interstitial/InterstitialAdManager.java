/*
 * Loads one interstitial ad for a placement index and shows it when asked. A socket client fetches
 * SDK ad configs and API bids on a worker thread, and the SDK configs run through a parallel
 * loading strategy. Results come back to the main thread, where checkAdResult picks the
 * higher-priced of the SDK winner and the API winner. A shared action callback handles show, click
 * and dismiss events: it places the no-ad button, watches the SDK ad activities, arms the
 * auto-close timer and records show times. The static methods getInsertTimeIsOk and isReady
 * enforce per-position frequency limits stored in SharedPreferences. The expected order is
 * setOnInsertAdFinishListener, initInsertParallel, then showInterstitialAd or
 * setShowInterstitialAd(true), and finally destroy.
 */
package com.galtenor.kxqp.avds.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ad.version.JsonBuilder;
import adutil.DeeplinkOpener;

import ads.AdControlManager;
import ads.report.BiReporter;
import ads.splash.SplashManager;

import app.info.DeviceInfo;

import com.android.admodule.impl.IAdModuleImpl;
import com.android.app.util.resource.ResourceUtil;
import com.android.handle.manager.R;
import com.galtenor.kxqp.avds.AdStatisticUtil;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.CallBackForAdAction;
import com.galtenor.kxqp.avds.InterstitialAvd;
import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.bean.TimeDTO;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.config.AdReportBiBaseBean;
import com.galtenor.kxqp.avds.config.AdToNoAdBean;
import com.galtenor.kxqp.avds.config.ToNoAdBtnBean;
import com.galtenor.kxqp.avds.old_parallel.IAdParallelStrategy;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.avds.socket.AdConfigCache;
import com.galtenor.kxqp.avds.socket.AdSocketClient;
import com.galtenor.kxqp.avds.socket.ClientParams;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.swipe.LifeCycleUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.admodule.manager.AdManager;

/**
 * Loads and shows interstitial ads, picking the best of the parallel SDK ads and the API ads.
 */
public class InterstitialAdManager {

    /**
     * Not final: onGetSessionId appends the ad type, position, tag and strategy to it, so later
     * logs from this instance carry them; a second session on the same instance appends again.
     */
    private String TAG = "InterstitialAdManager";
    /**
     * Separate static tag because the static frequency-control methods cannot reach the
     * per-instance TAG.
     */
    private static String TAG_TIME = "InterstitialAdManager-time";

    /**
     * Fully qualified class names of SDK-hosted interstitial activities. They are used to register
     * lifecycle listeners when an ad shows, and they are matched in handleInterstitialJumpAd to
     * finish those activities directly.
     */
    public static final String JRTTNEW_INTERSTITIAL_ACTIVITY = "com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity";
    public static final String JRTTNEW_INTERSTITIAL_ACTIVITY_2 = "com.bytedance.sdk.openadsdk.core.component.reward.activity.TTFullScreenVideoActivity";
    public static final String TOPON_INTERSTITIAL_ACTIVITY = "com.anythink.basead.ui.ATPortraitActivity";
    public static final String TOPON_INTERSTITIAL_ACTIVITY_2 = "com.anythink.basead.ui.ATPortraitTranslucentActivity";
    public static final String TOPON_INTERSTITIAL_ACTIVITY_3 = "com.anythink.basead.ui.ATLandscapeTranslucentActivity";
    public static final String TANX_INTERSTITIAL_ACTIVITY = "com.alimm.tanx.core.ad.ad.template.rendering.table.screen.TableScreenPortraitActivity";
    public static final String BD_INTERSTITIAL_ACTIVITY = "com.baidu.mobads.sdk.api.MobRewardVideoActivity";



    public static final int INSERT_AD_INIT = 0;
    public static final int INSERT_AD_LOAD_ALL = 1;
    public static final int INSERT_AD_FINISH = 2;


    /**
     * Message code for the auto-close timer armed by setInterstitialAdJumpTime and handled by
     * mHandler.
     */
    protected static final int MSG_INTERSTITIAL_TIME_OUT = 1;
    /**
     * Close reasons for onAdDismiss; destroy(TYPE_AD_CLOSE) is what onAdDismiss and closeAd pass.
     */
    public static final int TYPE_UI_DESTROY = 1;
    public static final int TYPE_AD_CLOSE = 2;


    /**
     * Set when an API ad is chosen in apiAdWillShow; getAdDiffSuccessTime reports the time elapsed
     * since then.
     */
    private long adActionSuccessTime;

    /**
     * True when the socket timed out before the API result arrived; cleared in initInsertParallel
     * and destroy.
     */
    private boolean apiLoadTimeOut;
    /**
     * Set on every click. While it is true, onAdDismiss skips destroy, and the resume handlers for
     * positions 1 and 2 close the ad when the user comes back.
     */
    private boolean interstitialAdHasClicked;
    /**
     * These three flags are the completion signals that checkAdResult waits on: API done, SDK
     * loading done, and socket timeout.
     */
    private boolean onAdApiDoneFinish = false;
    private boolean loadSdkFinish = false;
    private boolean onTimeOutFinish = false;
    /**
     * True once apiAdWillShow has built an ad object, so showInterstitialAd shows bestInsertAd
     * directly instead of asking the strategy.
     */
    private boolean showApiAd = false;
    /**
     * Guards against showing twice; onPause and onResume only forward to the ad while it is true.
     */
    private boolean hasShowAd = false;
    /**
     * Pending show request. It stays true when a show is requested before a winner exists, so
     * checkAdResult shows the ad as soon as one is picked.
     */
    private boolean showInterstitialAd = false;
    /**
     * Makes checkAdResult select a winner only once; it is cleared only in destroy, not in
     * initInsertParallel.
     */
    boolean hasCheckAdResult = false;
    /**
     * Set by onPause and cleared at the end of onResume, so onResume can tell that a pause came
     * before it.
     */
    private boolean onPause = false;


    private onInsertAdListener mOnInsertAdListener;
    private int insertPosition;
    private String ad_tag;
    private WindowManager mWindowManager;
    /**
     * Either the ad view reported with the show event or the inflated float-button layout; the
     * same view is what gets added to and removed from the window manager.
     */
    private ViewGroup mContainer;
    /**
     * The ad that is shown: after checkAdResult, either the API-built ad or a copy of the SDK
     * winner below.
     */
    private InterstitialAvd bestInsertAd;
    private ParallelAdBean bestParallelAdBean;
    /**
     * SDK winner from the parallel strategy, kept apart so its price can be compared with the API
     * winner.
     */
    private InterstitialAvd bestSDKInsertAd;
    private ParallelAdBean bestSDKParallelAdBean;
    private AdSocketClient adSocketClient;
    private String strategyType;
    private AdReportBiBaseBean mAdReportBiBaseBean;
    /**
     * Start of the config fetch, used to report how long it took in staticForLoadConfigFinish.
     */
    private long startloadConfigTime;
    /**
     * Marks that the auto-close timer, not the user, closed the ad, so onAdDismiss reports the
     * extra countdown reason.
     */
    private boolean mTimeOutClose;

    /**
     * Replaced on each SDK load and destroyed in loadSdkAd or destroy; showInterstitialAd uses it
     * when the winner did not come from the API.
     */
    IAdParallelStrategy<InterstitialAvd> insertParallelStrategy;

    /**
     * Bound to the main looper, so the timeout message and every posted runnable here run on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage: "+ msg.what);
            if (msg.what == MSG_INTERSTITIAL_TIME_OUT){
                // Closes the current ad without calling destroy. If the SDK reports the dismissal,
                // it arrives through onAdDismiss, which sees mTimeOutClose and reports the
                // countdown reason.
                mTimeOutClose = true;
                handleInterstitialJumpAd(bestInsertAd);
            }
        }
    };



    /**
     * Callbacks to the host screen. onInsertAdFinish marks the end of the flow, and onAdShow
     * receives a null ad when no winner exists.
     */
    public interface onInsertAdListener{

        void onDestory(Activity who);

        void onPause(Activity who);

        void onResume(Activity who);

        void onStop(Activity who, int type);

        void setInterstitialAdJumpTime();

        /**
         * 广告展示后的回调，没有最优广告时 avd 为 null
         * @param bestBean 最优广告bean
         * @param avd 广告对象实体类
         */
        void onAdShow(ParallelAdBean bestBean, InterstitialAvd avd);


        /**
         * 广告流程结束（失败、取消或关闭）时的通知
         */
        void onInsertAdFinish();

        /**
         * 广告被点击后的回调
         * @param adPlat 平台id
         * @param adid 广告id
         */
        void onAdClick(int adPlat, String adid);

        void onClickToPay();
    }


    public InterstitialAdManager() {
    }


    /**
     * Set this before initInsertParallel, because the no-network path calls onInsertAdFinish
     * straight away.
     */
    public void setOnInsertAdFinishListener(onInsertAdListener l){
        mOnInsertAdListener = l;
    }


    /**
     * Starts one load for placement index and returns true once loading has begun, not when an ad
     * is ready. Results arrive later through checkAdResult and the action callback built here.
     */
    public boolean initInsertParallel(Activity context, int index){
        boolean networkConnected = DeviceInfo.isActiveNetworkConnected(context);
        Log.d(TAG, "initInsertParallel: loadSdkFinish = " + loadSdkFinish
                + ", networkConnected = " + networkConnected
                + ", = " + insertPosition);
        // Without a network the flow ends immediately and no state is reset.
        if (!networkConnected){
            Log.e(TAG, "initInsertParallel: no network");
            if (mOnInsertAdListener != null){
                mOnInsertAdListener.onInsertAdFinish();
            }
            return false;
        }
        // Resets the per-load flags. hasCheckAdResult and the best-ad fields are cleared only by
        // destroy, so destroy should run between loads.
        hasShowAd = false;
        showApiAd = false;
        showInterstitialAd = false;
        loadSdkFinish = false;
        onTimeOutFinish = false;
        onAdApiDoneFinish = false;
        apiLoadTimeOut = false;
        mTimeOutClose = false;
        interstitialAdHasClicked = false;
        insertPosition = index;
        // The same type value 2 is also passed to setAdTypeValue and getAdTypeName for this ad
        // type; the resulting button position is stored globally and read later by the layout
        // code.
        int serverPosition = AdConfig.getServerInsertPosition(index);
        int btnType = AdConfig.getNoAdBtnPos(2, serverPosition);
        ObtainData.setNoAdBtnInsertPosType(btnType);
        // A new callback is made for each load. Its fields (statistics object, click-once flag,
        // unique id) therefore live only as long as this load, and it is shared by SDK and API
        // ads.
        CallBackForAdAction mActionListener = new CallBackForAdAction() {
            final StatisticForInsertAd statisticForInsertAd = new StatisticForInsertAd();
            boolean adClickOnce = false;
            String adUniqueId = null;

            // Price lookup order is win_price, then price, then price_param. For example, a map
            // holding price 50 and price_param 40 gives "50", and a map with none of the keys
            // gives "".
            public String getPriceObj(Map<String, Object> map){
                if (map.containsKey("win_price")) {
                    return String.valueOf(map.get("win_price"));
                } else if (map.containsKey("price")) {
                    return String.valueOf(map.get("price"));
                } else if (map.containsKey("price_param")) {
                    return String.valueOf(map.get("price_param"));
                }
                return "";
            }

            /**
             *
             * @param type 关闭广告的原因
             *             2：广告关闭按钮
             *             1：页面销毁
             */
            @Override
            public void onAdDismiss(int type) {
                Log.d(TAG, "initInsertParallel onAdDismiss: " + type);
                // Cancels a pending auto-close so a timer cannot fire against an ad that is
                // already gone.
                mHandler.removeMessages(MSG_INTERSTITIAL_TIME_OUT);
                // Removes the overlay button if it was attached.
                resetFloatAdBtn();
                if (mAdReportBiBaseBean != null){
                    StatisticForInsertAd.reportBiDismissType(mAdReportBiBaseBean, "关闭广告");
                    if (mTimeOutClose){
                        StatisticForInsertAd.reportBiDismissType(mAdReportBiBaseBean, "倒计时结束");
                    }
                }
                // After a click, tearing down here is skipped; the ad is instead closed by the
                // resume checks when the user returns.
                if (!interstitialAdHasClicked){
                    destroy(TYPE_AD_CLOSE);
                }

                // Position 1 never gets onInsertAdFinish from this path. For the JINGDONG
                // platform, a clicked ad also suppresses it.
                if (index != 1){
                    if (bestParallelAdBean != null && bestParallelAdBean.getAdPlat() == AvdsFactory.JINGDONG && adClickOnce){
                        return;
                    }
                    // The finish notice is posted 100 ms later on the main thread instead of being
                    // sent inline.
                    mHandler.postDelayed(() -> {
                        if (mOnInsertAdListener != null){
                            mOnInsertAdListener.onInsertAdFinish();
                        }
                    }, 100);
                }
            }

            /**
             * 根据每个平台的广告View的UI布局而定
             * @param adSource 平台id
             * @param tvNoAd 免广告按钮
             */
            private void adaptNoAdBtnPosition(int adSource, TextView tvNoAd){
                // Finds the platform's own rendered root view by its id name so the no-ad button
                // can sit above or below it. Platforms not listed, or a view that is not found,
                // leave the button where it is.
                View adView = null;
                switch (adSource){
                    case AvdsFactory.GDTNEW2:
                        adView = mContainer.findViewById(ObtainData.idOfId("container_root", context));
                        break;
                    case AvdsFactory.JINGDONG:
                    case AvdsFactory.JINGDONG_RENDER:
                    case AvdsFactory.JD_RENDER_STYLE:
                    case AvdsFactory.JD_RENDER_VIDEO:
                    case AvdsFactory.JD_RENDER_STYLE2:
                    case AvdsFactory.JD_SHAKE:
                        adView = mContainer.findViewById(ObtainData.idOfId("dialog_own_render_layout", context));
                        break;

                    case AvdsFactory.TANX_RENDER:
                        adView = mContainer.findViewById(ObtainData.idOfId("rl_template", context));
                        break;
                }
                if (adView == null) return;
                int adViewId = adView.getId();
                // The button is assumed to sit in a RelativeLayout. Rules are added to its
                // existing params, and the margin is 20 dp converted to pixels.
                RelativeLayout.LayoutParams ltParams = (RelativeLayout.LayoutParams) tvNoAd.getLayoutParams();
                int margin = ObtainData.dip2px(context, 20);
                int noAdBtnInsertPosType = ObtainData.getNoAdBtnInsertPosType();
                Log.d(TAG, "initView: noAdBtnInsertPosType=" + noAdBtnInsertPosType);
                // Uses the position type stored before this call; the bean-specific position set
                // later in onHandle only affects the float overlay.
                switch (noAdBtnInsertPosType){
                    case ObtainData.INSERT_POS_BOTTOM_RIGHT:
                        ltParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        ltParams.addRule(RelativeLayout.BELOW, adViewId); //adView的id
                        ltParams.topMargin = margin;
                        ltParams.rightMargin = margin;
                        break;

                    case ObtainData.INSERT_POS_TOP_CENTER:
                        ltParams.addRule(RelativeLayout.ABOVE, adViewId); //adView的id
                        ltParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        ltParams.bottomMargin = margin;
                        break;

                    case ObtainData.INSERT_POS_TOP_RIGHT:
                        ltParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        ltParams.addRule(RelativeLayout.ABOVE, adViewId); //adView的id
                        ltParams.bottomMargin = margin;
                        ltParams.rightMargin = margin;
                        break;

                }
            }


            @Override
            public void onHandle(int action, Map<String, Object> map) {
                // adPlat must be present and numeric; a missing value becomes the string "null",
                // and Integer.parseInt throws on it.
                int adSource = Integer.parseInt(String.valueOf(map.get("adPlat")));
                String adid = String.valueOf(map.get("adId"));
                Logger.d(TAG, "onHandle: "+ adSource + ", " + adid
                        + ", " + action + ", " + adClickOnce
                        + ", " + index+ ", " + insertPosition);
                // Platforms at or above S2S_LIMIT get their own statistics. Each show creates an
                // id of the form deviceId_currentMillis that tags the later events.
                if(adSource >= AvdsFactory.S2S_LIMIT){
                    // Treated as immediate when no best bean is known yet.
                    boolean isNow = bestParallelAdBean == null ? true : bestParallelAdBean.getIs_now();
                    if (AvdSplashCallBackImp.ACTION_AD_SHOW == action) {
                        adUniqueId = DeviceInfo.getDeviceId(context) + "_" + System.currentTimeMillis();
                        statisticForInsertAd.setAdUniqueId(adUniqueId);
                    }
                    statisticForInsertAd.postStatistic(context, action, map, index, isNow);
                }
                switch (action){
                    // A failed or timed-out request ends the flow for the host.
                    case AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD:
                    case AvdSplashCallBackImp.ACTION_REQUEST_AD_OUT_TIME:
                        if (mOnInsertAdListener != null){
                            mOnInsertAdListener.onInsertAdFinish();
                        }
                        break;
                    case AvdSplashCallBackImp.ACTION_AD_SHOW:
                        // SDKs that supply no container get the inflated button layout instead,
                        // which must later be shown as a window overlay (needFloatBtn).
                        Object adContainer = map.get("adView");
                        mContainer = adContainer == null ? null : (ViewGroup) adContainer;
                        boolean needFloatBtn = false;
                        if (mContainer == null) {
                            mContainer = (ViewGroup) LayoutInflater.from(context)
                                    .inflate(R.layout.ly_ad_to_pay_float_btn, null);
                            needFloatBtn = true;
                        }
                        // The reporting bean is created at show time, so click and dismiss reports
                        // before a show find it null.
                        mAdReportBiBaseBean = new AdReportBiBaseBean(
                                index, adSource, adid, getPriceObj(map), "");
                        AdToNoAdBean adToNoAdBean = AdConfig.getAdToNoAdBean(context);
                        Log.d(TAG, "initInsertParallel: adToNoAdBean=" + adToNoAdBean + ", " + mContainer + ", " + needFloatBtn);
                        // The no-ad button is configured only when the feature switch is 1 and the
                        // container actually holds the button view.
                        if (adToNoAdBean != null && adToNoAdBean.getSwitch() == 1){
                            TextView btnAdToPay = mContainer.findViewById(R.id.btn_ad_to_pay);
                            List<ToNoAdBtnBean> info = adToNoAdBean.getInfo();
                            Log.d(TAG, "initInsertParallel: " + btnAdToPay);
                            if (info != null && btnAdToPay != null){
                                btnAdToPay.setOnClickListener(v -> StatisticForInsertAd.reportNoAdBtn(mAdReportBiBaseBean, "99_ad_event_click"));
                                for (ToNoAdBtnBean bean : info){
                                    // Beans with no position list are skipped. A bean applies only
                                    // when its list contains this placement's server position and
                                    // its button switch is 1.
                                    if (bean.getPos() == null || bean.getPos().isEmpty()) continue;
                                    boolean isSplash = bean.getPos().contains(AdConfig.getServerInsertPosition(index));
                                    Logger.d(TAG, "handleSplashStatistic: " + isSplash + ", " + index + ", " + bean);
                                    if (isSplash){
                                        if (bean.getBtnSwitch() != 1) continue;

                                        int noAdBtnInsertPosType = ObtainData.getNoAdBtnInsertPosType();
                                        // The NONE position hides the button and tries the next
                                        // bean.
                                        if (noAdBtnInsertPosType == ObtainData.INSERT_POS_NONE){
                                            btnAdToPay.setVisibility(View.GONE);
                                            continue;
                                        }

                                        // Compact style for FUSION and GDTNEW at top right: 12 sp
                                        // text, 8x2 dp padding, and 2 dp top and right margins.
                                        if ((adSource == AvdsFactory.FUSION || adSource == AvdsFactory.GDTNEW)
                                                && noAdBtnInsertPosType == ObtainData.INSERT_POS_TOP_RIGHT){
                                            btnAdToPay.setTextSize(12);
                                            int dpXP = ResourceUtil.dip2px(context, 8);
                                            int dpYP = ResourceUtil.dip2px(context, 2);
                                            btnAdToPay.setPadding(dpXP, dpYP, dpXP, dpYP);
                                            RelativeLayout.LayoutParams btnLt = (RelativeLayout.LayoutParams) btnAdToPay.getLayoutParams();
                                            btnLt.topMargin = dpYP;
                                            btnLt.rightMargin = dpYP;
                                        }
                                        adaptNoAdBtnPosition(adSource, btnAdToPay);
                                        btnAdToPay.setVisibility(View.VISIBLE);
                                        btnAdToPay.setText(bean.getBtnStr());
                                        // Rounded background with a 12 dp corner radius. Two
                                        // colors give a left-to-right gradient, one color gives a
                                        // solid fill, and none leaves the shape unfilled.
                                        GradientDrawable gradientDrawable = new GradientDrawable();
                                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                                        gradientDrawable.setCornerRadius(ResourceUtil.dip2px(context, 12));
                                        // Color.parseColor throws on malformed strings. The catch
                                        // keeps the show going, but a bad text color leaves the
                                        // background already applied and the default text color.
                                        try {
                                            if (!TextUtils.isEmpty(bean.getBtnColor()) && !TextUtils.isEmpty(bean.getBtnColorEnd())){
                                                gradientDrawable.setColors(new int[]{Color.parseColor(bean.getBtnColor()), Color.parseColor(bean.getBtnColorEnd())});
                                                gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                                                gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                                            } else if (!TextUtils.isEmpty(bean.getBtnColor())){
                                                gradientDrawable.setColor(Color.parseColor(bean.getBtnColor()));
                                            }
                                            btnAdToPay.setBackground(gradientDrawable);
                                            btnAdToPay.setTextColor(Color.parseColor(bean.getStrColor()));
                                        } catch (Exception exception){
                                            exception.printStackTrace();
                                        }

                                        // Overwrites the global position type with this bean's
                                        // value, which createFloatAdBtn reads afterwards to place
                                        // the overlay.
                                        ObtainData.setNoAdBtnInsertPosType(bean.getInsertPos());
                                        // For these three platforms the overlay is not posted now;
                                        // the activity lifecycle listener below adds it when their
                                        // ad activity resumes.
                                        boolean showFloatBtn = adSource == AvdsFactory.JRTT_NEW || adSource == AvdsFactory.BD || adSource == AvdsFactory.TANX;
                                        if (needFloatBtn && !showFloatBtn){
                                            mHandler.post(() -> createFloatAdBtn(context, mContainer));
                                        }
                                        StatisticForInsertAd.reportNoAdBtn(mAdReportBiBaseBean, "99_ad_event_show");
                                        // Only the first matching bean is applied.
                                        break;
                                    }
                                }
                            }
                        }
                        boolean showFloatBtn = needFloatBtn;
                        // Every show arms the auto-close timer and stores the show time that
                        // getInsertTimeIsOk checks next time.
                        setInterstitialAdJumpTime();
                        onRemember();
                        // One listener instance is shared by all registered ad activity classes,
                        // so its pause and stop flags describe whichever of them changed last.
                        LifeCycleUtil.ActivityCycleListener baikeyuanCycleListener = new LifeCycleUtil.ActivityCycleListener() {
                            boolean onStoped = false, onPause = false;
                            @Override
                            public void onActivityCreated(Activity activity) {
                                Logger.d(TAG, "onActivityCreated: "+ activity);
                            }

                            @Override
                            public void onActivityStarted(Activity activity) {
                                Logger.d(TAG, "onActivityStarted: "+ activity);
                            }

                            @Override
                            public void onActivityResumed(Activity activity) {
                                // Adds the overlay on first resume when the container was inflated
                                // and no overlay is attached yet.
                                if (showFloatBtn && mWindowManager == null){
                                    createFloatAdBtn(activity, mContainer);
                                }
                                Logger.d(TAG, "onActivityResumed: "+ HomeKeyEventReceiver.checkHomeAd +", " + activity.getComponentName().getClassName() + ", onStoped="+ onStoped + ", onPause=" + onPause);
                                // For positions 1 and 2, returning to the ad after a click closes
                                // it. JRTT_NEW needs a full stop first, other platforms only a
                                // pause. VIP users always get it closed.
                                if ((index == 1 || index == 2)){
                                    boolean justBkyAd = interstitialAdHasClicked && (adSource == AvdsFactory.JRTT_NEW ? onStoped : onPause);
                                    if (justBkyAd || DataInfo.isIsVip()){
                                        closeAd();
                                        interstitialAdHasClicked = false;
                                    }
                                }
                                // Clears the flags so only a pause or stop that comes after this
                                // resume counts.
                                onStoped = onPause = false;
                            }

                            @Override
                            public void onActivityPaused(Activity activity) {
                                Logger.d(TAG, "onActivityPaused: "+ activity);
                                onPause = true;
                            }

                            @Override
                            public void onActivityStopped(Activity activity) {
                                Logger.d(TAG, "onActivityStopped: "+ activity);
                                onStoped = true;
                            }

                            @Override
                            public void onActivityDestroyed(Activity activity) {
                                Logger.d(TAG, "onActivityDestroyed: "+ activity);
                                // Any destroyed watched activity removes the overlay.
                                resetFloatAdBtn();
                            }

                        };
                        // Which activity classes are watched depends on the platform; TOPON
                        // registers all of the listed classes.
                        if (adSource == AvdsFactory.JRTT_NEW || adSource == AvdsFactory.TOPON){
                            LifeCycleUtil.setOnCycleListener(JRTTNEW_INTERSTITIAL_ACTIVITY, baikeyuanCycleListener);
                            LifeCycleUtil.setOnCycleListener(JRTTNEW_INTERSTITIAL_ACTIVITY_2, baikeyuanCycleListener);
                        }
                        if (adSource == AvdsFactory.BD || adSource == AvdsFactory.TOPON){
                            LifeCycleUtil.setOnCycleListener(BD_INTERSTITIAL_ACTIVITY, baikeyuanCycleListener);
                        }
                        if (adSource == AvdsFactory.TANX){
                            LifeCycleUtil.setOnCycleListener(TANX_INTERSTITIAL_ACTIVITY, baikeyuanCycleListener);
                        }
                        if (adSource == AvdsFactory.TOPON){
                            LifeCycleUtil.setOnCycleListener(TOPON_INTERSTITIAL_ACTIVITY, baikeyuanCycleListener);
                            LifeCycleUtil.setOnCycleListener(TOPON_INTERSTITIAL_ACTIVITY_2, baikeyuanCycleListener);
                            LifeCycleUtil.setOnCycleListener(TOPON_INTERSTITIAL_ACTIVITY_3, baikeyuanCycleListener);
                        }
                        break;

                    case AvdSplashCallBackImp.ACTION_AD_CLICK:
                        // Only the first click opens the deep link and sends the JD close report;
                        // later clicks still set the clicked flag and notify the host.
                        if (!adClickOnce){
                            if (adSource >= AvdsFactory.S2S_LIMIT) {
                                DeeplinkOpener.INSTANCE.open(
                                        context, map, mAdReportBiBaseBean, new LifeCycleUtil.ActivityCycleListener() {
                                            @Override
                                            public void onActivityCreated(Activity activity) {
                                            }

                                            @Override
                                            public void onActivityStarted(Activity activity) {
                                            }

                                            @Override
                                            public void onActivityResumed(Activity activity) {
                                            }

                                            // A pause after the deep link opens is reported with
                                            // false, and a stop is reported with true.
                                            @Override
                                            public void onActivityPaused(Activity activity) {
                                                StatisticForInsertAd.reportDeepLinkSuccess(mAdReportBiBaseBean, map, false);
                                            }

                                            @Override
                                            public void onActivityStopped(Activity activity) {
                                                StatisticForInsertAd.reportDeepLinkSuccess(mAdReportBiBaseBean, map, true);
                                            }

                                            @Override
                                            public void onActivityDestroyed(Activity activity) {

                                            }
                                        }
                                );
                            }
                            adClickOnce = true;
                            mHandler.post(() -> {
                                // JD platforms other than JD_RENDER_STYLE report a close reason at
                                // the first click.
                                if (adSource != AvdsFactory.JD_RENDER_STYLE
                                        && AvdsFactory.isJDPlat(adSource) && mAdReportBiBaseBean != null){
                                    StatisticForInsertAd.reportBiDismissType(mAdReportBiBaseBean, "关闭广告");
                                }
                            });
                        }
                        interstitialAdHasClicked = true;
                        if (mOnInsertAdListener != null){
                            mOnInsertAdListener.onAdClick(adSource, adid);
                        }
                        break;
                }
            }

            @Override
            public void onRemember() {
                Log.d(TAG, "initInsertParallel onRemember: ");
                rememberInterstitialTime(index);
            }
        };

        // Resets the loaded marker and reports the config fetch start before the worker thread
        // begins, so the timing covers the whole fetch.
        StatisticForInsertAd.resetHasLoadedAd(false);
        staticForStartLoadConfig();
        // Socket setup and connect run off the UI thread; every result comes back through
        // ThreadPool.mainThread.
        new Thread(()->{
            initInsertParallelBody(context, index, mActionListener);
        }).start();
        return true;

    }

    // Runs on a worker thread: connects the ad socket and waits for the API/SDK ad results.
    private void initInsertParallelBody(Activity context, int index, CallBackForAdAction mActionListener){
        // Configures the socket for the interstitial type and this position's server name, wires
        // its callbacks, then connects.
        adSocketClient = new AdSocketClient();
        adSocketClient.setAd_type("insert");
        adSocketClient.setAdTypeValue(2);
        adSocketClient.setAd_position(ClientParams.getAdPosition(index));
        adSocketClient.setOnSocketClientListener(new AdSocketClient.OnSocketClientListener() {
            @Override
            public void onConnectServerSuccess() {
                Logger.d(TAG, "OnSocketClientListener onConnectServerSuccess: ");
            }

            @Override
            public void onDisconnect() {
                Logger.d(TAG, "OnSocketClientListener onDisconnect: ");
            }

            @Override
            public void onGetSessionId() {
                Logger.d(TAG, "OnSocketClientListener onGetSessionId: ");
                // Saves the session tag and strategy type. strategyType later chooses the strategy
                // class in loadSdkAd and is reported with results.
                ad_tag = adSocketClient.getAd_tag();
                strategyType = adSocketClient.ty;
                AdControlManager.instance.setAdTagBean("insert_" + index, ad_tag, strategyType);
                TAG += "-" + adSocketClient.getAd_type() + "-" + adSocketClient.getAd_position()
                        + "-" + ad_tag + "-" + strategyType;
            }

            @Override
            public void onAdApiDone(List<ParallelAdBean> list) {
                Logger.d(TAG, "OnSocketClientListener onAdApiDone: ");
                // The list is not used here; checkAdResult reads the API winner from
                // adSocketClient when it runs.
                onAdApiDoneFinish = true;
                ThreadPool.mainThread(() -> checkAdResult(context, mActionListener));
            }

            @Override
            public void onAdSdkDone(List<ParallelAdBean> list) {
                String pull_type = adSocketClient.getPull_type();
                Logger.d(TAG, "OnSocketClientListener onAdSdkDone: pull_type = " + pull_type);
                // SDK configs go to the parallel strategy. An empty or null list marks SDK loading
                // as finished at once, so checkAdResult can decide on API bids alone.
                if (list != null && !list.isEmpty()) {
                    staticForLoadConfigFinish(list.size());
                    ThreadPool.mainThread(() -> loadSdkAd(context, index, list, mActionListener));
                } else {
                    staticForLoadConfigFinish(0);
                    AdStatisticUtil util = AdStatisticUtil.INSTANCE;
                    util.setInserLoadTime(util.getAdPosition(index), ad_tag);
                    ThreadPool.mainThread(() -> {
                        loadSdkFinish = true;
                        checkAdResult(context, mActionListener);
                    });
                }
            }

            @Override
            public void onTimeOut() {
                Logger.d(TAG, "OnSocketClientListener onTimeOut: ");
                // A timeout counts as a completion signal. It only marks the API as timed out when
                // the API result has not arrived yet.
                onTimeOutFinish = true;
                if (!onAdApiDoneFinish) {
                    apiLoadTimeOut = true;
                }
                ThreadPool.mainThread(() -> checkAdResult(context, mActionListener));
            }
        });
        boolean connect = adSocketClient.connect(context);
        Log.d(TAG, "initInsertParallel: connect=" + connect);
        // A failed connect runs the dismissal path on this worker thread with type 0. That path
        // destroys the manager when nothing was clicked and, for indexes other than 1, posts
        // onInsertAdFinish.
        if (!connect) {
            mActionListener.onAdDismiss(0);
        }
    }

    /**
     * Builds a new parallel strategy from the SDK configs. onSdkAdLoaded is its completion
     * callback, and loading starts only if init succeeds.
     */
    private void loadSdkAd(Activity activity, int position, List<ParallelAdBean> list, CallBackForAdAction mActionListener) {
        Logger.d(TAG, "loadSdkAd: ");
        Logger.d(TAG, "loadSdkAd: ad 老并行");
        // A previous strategy that is still alive is torn down before it is replaced.
        if (insertParallelStrategy != null && !insertParallelStrategy.hasDestory()) {
            insertParallelStrategy.destroySelf();
        }
        // Strategy type "v2" selects the Plus2 variant; any other value, including null, selects
        // the default one.
        if (TextUtils.equals(strategyType, "v2")) {
            insertParallelStrategy = new InsertParallelStrategyPlus2();
        } else {
            insertParallelStrategy = new InsertParallelStrategy();
        }
        insertParallelStrategy.setRealTimePull(true);
        insertParallelStrategy.setRealTimePullReason("无缓存");
        AdStatisticUtil util = AdStatisticUtil.INSTANCE;
        util.setInserLoadTime(util.getAdPosition(position), ad_tag);
        List paralleAdConfigList = adSocketClient.getParalleAdConfigList(list);
        boolean init = insertParallelStrategy.init(activity, insertPosition, paralleAdConfigList, adSocketClient,
                () -> onSdkAdLoaded(activity, mActionListener));
        Logger.d(TAG, "loadSdkAd: init = " + init);
        if (init) {
            insertParallelStrategy.setCallBackForAdActionI(mActionListener);
            insertParallelStrategy.loadMultiAd(activity, null);
        }
    }

    /**
     * Copies the strategy's winner into the SDK fields. If the activity is finishing,
     * loadSdkFinish stays false, so checkAdResult keeps waiting.
     */
    private void onSdkAdLoaded(Activity activity, CallBackForAdAction mActionListener) {
        if (insertParallelStrategy == null) {
            Log.e(TAG, "loadSdkAd: insertParallelStrategy is null");
            return;
        }
        bestSDKInsertAd = insertParallelStrategy.getBestParellelAd();
        bestSDKParallelAdBean = insertParallelStrategy.getBestParellelAdBean();
        Logger.d(TAG, "old loadSdkAd:结束 bestSDKSplashAd = " + bestSDKInsertAd
                + ", bestSDKParallelAdBean = " + bestSDKParallelAdBean);
        if (activity.isFinishing()) {
            return;
        }
        Logger.d(TAG, "loadSdkAd: insertParallelStrategy = " + insertParallelStrategy
                + ", showInterstitialAd = " + showInterstitialAd);
        loadSdkFinish = true;
        checkAdResult(activity, mActionListener);
    }

    /**
     * Position 1 uses the key last_interstitial_time and other positions add a suffix, for example
     * last_interstitial_time_4. getInsertTimeIsOk reads the same keys.
     */
    public void rememberInterstitialTime(int adPosition) {
        Logger.d(TAG, "rememberInterstitialTime: " + adPosition);
        Context applicationContext = DataInfo.getApplicationContext();
        SharedPreferences timeConfig = applicationContext.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        long timeId = System.currentTimeMillis();
        String lastInterstitialTime = "last_interstitial_time";
        if (adPosition != 1){
            lastInterstitialTime += ("_" + adPosition);
        }
        timeConfig.edit().putLong(lastInterstitialTime, timeId).apply();
    }

    /**
     * Turns the API winner into a playable ad through its platform factory. With no factory,
     * nothing is built, showApiAd stays false and bestInsertAd keeps its previous value.
     */
    private void apiAdWillShow(Activity who, ParallelAdBean bestPiece, CallBackForAdAction mActionListener) {
        Logger.d(TAG, "apiAdWillShow: "+ bestPiece);
        bestParallelAdBean = bestPiece;
        adActionSuccessTime = System.currentTimeMillis();
        int adSource = bestPiece.getAdPlat();
        String board = bestPiece.getAdId();
        AvdsFactory factory = AdManager.initAdFactory(who, adSource);
        if (factory != null) {
            factory.setAd_source(adSource);
            bestInsertAd = (InterstitialAvd) factory.getAD(AvdsFactory.ADTYPE_INTERSTITIAL);
            Map<String, Object> info = new HashMap<>();
            info.put("adId", board);
            info.put("adPlat", adSource);
            info.put("oaid", DataInfo.getOaid());
            AdConfig.scheduleInsertAdMapWithShakeBean(bestPiece, insertPosition, AdConfig.getShakeBeanMap(who), info);
            bestInsertAd.onApiLoadSuccess(who, bestPiece.getAdData(), new AvdParallelCallBack() {
                // The click media upload is sent at most once per ad; the show upload is sent on
                // every show event.
                boolean hasReportClick = false;

                @Override
                public void onAdDismissed() {
                    super.onAdDismissed();
                    Logger.d(TAG, "onApiLoadSuccess onAdDismissed: ");
                    onAdDismissed(AvdSplashCallBackImp.DISMISS_TYPE_DEFAULT);
                }

                @Override
                public void onAdDismissed(int type) {
                    super.onAdDismissed(type);
                    if (mActionListener != null) {
                        mActionListener.onAdDismiss(type);
                    }
                }

                @Override
                public void onAdHandle(int action, Map<String, Object> map) {
                    super.onAdHandle(action, map);
                    Logger.d(TAG, "onApiLoadSuccess onAdHandle: action = " + action + ", bestParallelAdBean = " + bestParallelAdBean+ ", " + hasReportClick);
                    // win_price is added only for competing ads with a known price (a price of -1
                    // is left out); price_param is always added, so getPriceObj always finds some
                    // price.
                    if (AvdSplashCallBackImp.ACTION_AD_SHOW == action && bestParallelAdBean.isCompeteAd()){
                        if (bestParallelAdBean.getPrice() != -1){
                            map.put("win_price", bestParallelAdBean.getPrice());
                        }
                    }
                    map.put("price_param", bestParallelAdBean.getPrice());
                    map.put("tag", ad_tag);
                    if (AvdSplashCallBackImp.ACTION_AD_SHOW == action
                            || AvdSplashCallBackImp.ACTION_AD_CLICK == action){
                        boolean canReportClick = AvdSplashCallBackImp.ACTION_AD_SHOW == action ? true : !hasReportClick;
                        if (canReportClick){
                            // The media upload uses action code 1 for a show and 2 for a click.
                            int actinoStr = AvdSplashCallBackImp.ACTION_AD_SHOW == action ? 1 : 2;
                            if (AvdSplashCallBackImp.ACTION_AD_CLICK == action){
                                hasReportClick = true;
                            }
                            String tempParamStr = AdStatisticUtil.scheduleSaveSplashAdMedia(
                                    AdConfig.getServerInsertPosition(insertPosition), map, bestPiece.getAdData());
                            AdStatisticUtil.uploadSplashMediaInfo(JsonBuilder.create()
                                    .parse(tempParamStr)
                                    .putObject("action", actinoStr)
                                    .putString("ad_ty", "insert")
                                    .toJsonString());
                        }
                    }
                    // Forwards to the shared callback so API ads go through the same show, click
                    // and button handling as SDK ads.
                    if (mActionListener != null) {
                        mActionListener.onHandle(action, map);
                    }
                }
            }, null, info);
            showApiAd = true;
        }
    }

    /**
     * Forwards the pause to the ad on screen, either the API ad or the strategy's winner, then
     * records the pause for onResume.
     */
    public void onPause(){
        Log.d(TAG, "onPause: " + hasShowAd);
        if (hasShowAd){
            if (bestInsertAd != null){
                bestInsertAd.onPause();
            } else {
                if (insertParallelStrategy != null){
                    InterstitialAvd interstitialAvd = insertParallelStrategy.getBestParellelAd();
                    if (interstitialAvd != null){
                        interstitialAvd.onPause();
                    }
                }
            }
        }
        onPause = true;
    }

    public void onResume(){
        Log.d(TAG, "onResume: "+ interstitialAdHasClicked + ", " + onPause);
        if (hasShowAd){
            if (bestInsertAd != null){
                bestInsertAd.onResume();
            } else {
                if (insertParallelStrategy != null){
                    InterstitialAvd interstitialAvd = insertParallelStrategy.getBestParellelAd();
                    if (interstitialAvd != null){
                        interstitialAvd.onResume();
                    }
                }
            }
        }
        // For positions 1 and 2, a clicked ad is closed when the host comes back after a pause.
        boolean justBkyAd = insertPosition == 1
                || insertPosition == 2;
        if (interstitialAdHasClicked && justBkyAd && onPause){
            closeAd();
            interstitialAdHasClicked = false;
        }
        onPause = false;
    }

    /**
     * Records the fetch start time and sends the config-fetch-started event.
     */
    private void staticForStartLoadConfig(){
        startloadConfigTime = System.currentTimeMillis();
        BiReporter.getInstance()
                .putString("99_ad_position_new", AdControlManager.instance.getPositionName(insertPosition))
                .putString("99_ad_type_new", AdControlManager.instance.getAdTypeName(2))
                .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                .putString("99_ad_pull_status", "广告配置开始拉取")
                .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                .apply("99_ad_event_show");
    }

    /**
     * Reports the number of configs received and the time the fetch took since
     * staticForLoadConfigFinish's start time was recorded.
     */
    private void staticForLoadConfigFinish(int adCount){
        BiReporter.getInstance()
                .putString("99_ad_position_new", AdControlManager.instance.getPositionName(insertPosition))
                .putString("99_ad_type_new", AdControlManager.instance.getAdTypeName(2))
                .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                .putLong("99_ad_diff_load_time", System.currentTimeMillis() - startloadConfigTime)
                .putInt("99_ad_config_size", adCount)
                .putString("99_ad_pull_status", "广告配置拉取结束")
                .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                .apply("99_ad_event_show");
    }

    public InterstitialAvd getBestInsertAd() {
        return bestInsertAd;
    }

    public ParallelAdBean getBestParallelAdBean() {
        return bestParallelAdBean;
    }

    public IAdParallelStrategy<InterstitialAvd> getInsertParallelStrategy() {
        return insertParallelStrategy;
    }

    public boolean isShowInterstitialAd() {
        return showInterstitialAd;
    }

    /**
     * Setting this before a winner exists makes checkAdResult show the ad as soon as one is
     * picked.
     */
    public void setShowInterstitialAd(boolean showInterstitialAd) {
        Log.d(TAG, "setShowInterstitialAd: "+ showInterstitialAd);
        this.showInterstitialAd = showInterstitialAd;
    }

    /**
     * Schedules closing of the shown ad after the configured jump time.
     */
    public void setInterstitialAdJumpTime(){
        // Position 4 uses the home jump time and other positions use the general one, both in
        // seconds; for example 5 gives a 5000 ms delay. A missing config throws, is caught and
        // gives 0, which arms no timer.
        int jumpTime = 0;

        try{
            TimeDTO.Time insert = AdConfig.getAdTimeBean(DataInfo.getApplicationContext()).getInsert();
            if (insertPosition == 4){
                jumpTime = insert.getHomeJumpTime();
            } else {
                jumpTime = insert.getJumpTime();
            }
        }catch (Exception e){
            e.printStackTrace();
            jumpTime = 0;
        }
        Log.d(TAG, "setInterstitialAdJumpTime: " + jumpTime);
        if (jumpTime > 0){
            long delayMillis = jumpTime * 1000L;
            mHandler.sendEmptyMessageDelayed(MSG_INTERSTITIAL_TIME_OUT, delayMillis);
        }
    }

    /**
     * Closes the ad and, only if that succeeded, tears the manager down.
     */
    public void closeAd() {
        Log.d(TAG, "closeAd: " + bestInsertAd);
        boolean jumpAd = handleInterstitialJumpAd(bestInsertAd);
        Log.d(TAG, "closeAd: jumpAd="+ jumpAd);
        if (jumpAd){
            destroy(TYPE_AD_CLOSE);
        }
    }

    /**
     * Removes the overlay first, even when bestAd is null. For JRTT_NEW, TANX and TOPON it
     * finishes every tracked activity whose class is in the known list; other platforms close
     * through the ad itself. An exception returns whatever was reached so far.
     */
    public boolean handleInterstitialJumpAd(InterstitialAvd bestAd){
        Log.d(TAG, "handleInterstitialJumpAd: " + bestAd);
        resetFloatAdBtn();
        if (bestAd == null) return false;
        String activityClass = "";
        boolean adColse = false;
        try{
            int adSource = bestAd.rootFactory.getAdPlatId();
            Log.d(TAG, "handleInterstitialJumpAd: adSource = " + adSource);
            if (AvdsFactory.JRTT_NEW == adSource || AvdsFactory.TANX == adSource || AvdsFactory.TOPON == adSource){
                List<Activity> cycleActivities = LifeCycleUtil.getCycleActivities();
                if (cycleActivities != null){
                    for (Activity activity : cycleActivities){
                        activityClass = activity.getComponentName().getClassName();
                        Log.d(TAG, "handleInterstitialJumpAd: activity=" + activityClass + ", " + activity);
                        if (TextUtils.equals(JRTTNEW_INTERSTITIAL_ACTIVITY, activityClass)
                        || TextUtils.equals(JRTTNEW_INTERSTITIAL_ACTIVITY_2, activityClass)
                        || TextUtils.equals(TANX_INTERSTITIAL_ACTIVITY, activityClass)
                        || TextUtils.equals(BD_INTERSTITIAL_ACTIVITY, activityClass)
                        || TextUtils.equals(TOPON_INTERSTITIAL_ACTIVITY, activityClass)
                        || TextUtils.equals(TOPON_INTERSTITIAL_ACTIVITY_2, activityClass)
                        || TextUtils.equals(TOPON_INTERSTITIAL_ACTIVITY_3, activityClass)
                        ){
                            activity.finish();
                            adColse = true;
                        }
                    }
                }
            } else {
                adColse = bestAd.closeAd();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        Log.d(TAG, "handleInterstitialJumpAd: adColse = " + adColse);
        return adColse;
    }

    /**
     * Reads the system navigation bar dimension by resource name and returns 0 when the resource
     * is not found.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Checks position 1.
     */
    public static boolean getInsertTimeIsOk(Context context){
        return getInsertTimeIsOk(context, 1);
    }

    // Checks the interstitial frequency control for the given position and reports the result
    public static boolean getInsertTimeIsOk(Context context, int adPosition) {
        Logger.d(TAG_TIME, "getInsertTimeIsOk: start="+ adPosition);
        if (context == null) {
            context = DataInfo.getApplicationContext();
        }
        boolean isVip = DataInfo.isIsVip();
        if (isVip) {
            BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                    .putString("99_ad_type_new", "插屏广告")
                    .putString("99_ad_pull_status", "频控不满足")
                    .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                    .putString("99_ad_time_not_ok_reason", "VIP用户")
                    .apply("99_ad_event_show");
            return false;
        }
        int adId = IAdModuleImpl.adaptSplashPositionToInsertPosition(adPosition);
        boolean adRelease = IAdModuleImpl.isAdReleased(context, adId);
        if (!adRelease){
            BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                    .putString("99_ad_type_new", "插屏广告")
                    .putString("99_ad_pull_status", "频控不满足")
                    .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                    .putString("99_ad_time_not_ok_reason", "新用户")
                    .apply("99_ad_event_show");
            return false;
        }

        SharedPreferences timeConfig = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        // ti keeps the sentinel -1 when the position is not 1, 2 or 4, or when the config lookup
        // throws before ti is set. The check below rejects either case. A null insert config gives
        // 0 and 0, which means no limit.
        int ti = -1, miniTime = 0;
        try {
            TimeDTO.Time insert = AdConfig.getAdTimeBean(context).getInsert();
            if (insert == null) {
                ti =  0;
                miniTime =  0;
            } else {
                switch (adPosition) {
                    case 1:
                        ti = insert.getTime();
                        miniTime = insert.getMinTime();
                        break;
                    case 2:
                        ti = insert.getAppTime();
                        miniTime = insert.getAppMinTime();
                        break;
                    case 4:
                        ti = insert.getHomeTime();
                        miniTime = insert.getHomeMinTime();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            miniTime = 0;
        }

        Log.d(TAG_TIME, "getInsertTimeIsOk: ti = "+ ti + ", " + miniTime);
        // Unknown interval configuration is treated as "not ready".
        if (ti == -1) {
            BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                    .putString("99_ad_type_new", "插屏广告")
                    .putString("99_ad_pull_status", "频控不满足")
                    .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                    .putString("99_ad_time_not_ok_reason", "频控时间未到")
                    .apply("99_ad_event_show");
            return false;
        }
        long lasttime = 0;
        long nowTime = System.currentTimeMillis();
        String lastInterstitialTime = "last_interstitial_time";
        if (adPosition != 1){
            lastInterstitialTime += ("_" + adPosition);
        }
        Log.d(TAG_TIME, "getInsertTimeIsOk: lastInterstitialTimeS = " + lastInterstitialTime);
        // 0 means no ad has been recorded for this position, so the interval rule is skipped and
        // the ad is allowed at that stage.
        lasttime = timeConfig.getLong(lastInterstitialTime, 0);
        // difftime is only logged; the decisions use isReady and tempTime.
        long difftime = Math.abs(nowTime - lasttime);
        Logger.d(TAG_TIME, "getInsertTimeIsOk sp1 time:" + ti + "  2 difftime:" + difftime + "  2 lasttime:" + lasttime);
        boolean canShowInterstitialAd = true;
        if (lasttime != 0){
            canShowInterstitialAd = isReady(context, ti, lasttime, miniTime, adPosition);
        }
        Log.d(TAG_TIME, "getInsertTimeIsOk: timeIsOk=" + canShowInterstitialAd);
        long tempTime = 0;
        // Spacing is measured against another position's last show: position 1 uses position 4,
        // position 4 uses position 1, and position 2 uses itself. A missing timestamp gives the
        // full current time, which always passes.
        switch (adPosition){
            case 1:{
                long insertTime = timeConfig.getLong("last_interstitial_time_4", 0);
                tempTime = Math.abs(nowTime - insertTime);
                break;
            }
            case 2:{
                long appLastTime = timeConfig.getLong("last_interstitial_time_2", 0);
                Log.d(TAG_TIME, "getInsertTimeIsOk: appLastTime="+ appLastTime);
                tempTime = Math.abs(System.currentTimeMillis() - appLastTime);
                break;
            }
            case 4: {
                long interstitialLastTime = timeConfig.getLong("last_interstitial_time", 0);
                Log.d(TAG_TIME, "getInsertTimeIsOk: interstitialLastTime="+ interstitialLastTime);
                tempTime = Math.abs(System.currentTimeMillis() - interstitialLastTime);
                break;
            }
        }
        // For example, with miniTime 3 at position 1 and position 4 shown 2 minutes ago, tempTime
        // is 120000, below 180000, so the ad is rejected. ti of 0 turns this rule off.
        boolean tiMinimum = ti > 0 && tempTime < miniTime * 60 * 1000L;
        if (tiMinimum) canShowInterstitialAd = false;
        Logger.d(TAG_TIME, "end getInsertTimeIsOk = " + canShowInterstitialAd
                + ", miniTime = " + miniTime
                + ", " + tempTime
                + ", " + nowTime);
        if (canShowInterstitialAd) {
            BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                    .putString("99_ad_type_new", "插屏广告")
                    .putString("99_ad_pull_status", "频控满足")
                    .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                    .apply("99_ad_event_show");

        }else {
            BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                    .putString("99_ad_type_new", "插屏广告")
                    .putString("99_ad_pull_status", "频控不满足")
                    .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                    .putString("99_ad_time_not_ok_reason", "频控时间未到")
                    .apply("99_ad_event_show");
        }
        return canShowInterstitialAd;
    }


    /**
     * Interval rule in minutes. It keeps a per-position grid start time in the adSwitcher prefs
     * and allows a show only after the grid slot following the last show has passed and at least
     * minPeriod minutes have gone by. The stored start time may be moved as a side effect.
     */
    public static boolean isReady(Context context, final int valueOfPeriod,
            final long lastPeriod, final int minPeriod, int adPosition) {
        final int SEC_MINITE = 60 * 1000;
        Logger.d(TAG_TIME, "isReady: " + valueOfPeriod + ", " + lastPeriod + ", " + minPeriod);
        // An interval of 0 means no interval limit.
        if(valueOfPeriod == 0){
            return true;
        }

        String isUsed = "is_interstitial_used";
        String startTime = "interstitial_start_time";
        String lastTimeKey = "interstitial_last_period";

        // Position 1 uses the bare keys and other positions suffix them, the same way
        // rememberInterstitialTime names its keys.
        if (adPosition != 1){
            startTime += ("_" + adPosition);
            lastTimeKey += ("_" + adPosition);
            isUsed += ("_" + adPosition);
        }

        // 2.允许分钟
        final int limitMinPeriod = minPeriod;

        SharedPreferences prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        // 1.启动时间
        if (!prefs.getBoolean(isUsed, false)) {
            prefs.edit()
                    .putBoolean(isUsed, true)
                    .putLong(startTime, System.currentTimeMillis())
                    .apply();
        }
        long prefsStrTime = prefs.getLong(startTime, 0);

        int tempMinPeriod = valueOfPeriod;

        // 0.持久化
        final int prefsPeriod = prefs.getInt(lastTimeKey, 0);
        if (prefsPeriod != valueOfPeriod) {
            prefs.edit().putInt(lastTimeKey, tempMinPeriod).apply();
        }
        if (prefsPeriod != 0){
            //修改过配置轮询间隔时间之后，要采用之前的配置来计算
            tempMinPeriod = prefsPeriod;
        }

        // 3.预测 nearestMinPeriod
        long currTimes = System.currentTimeMillis();
        long nearestMinPeriod = 0L;
        Log.i(TAG_TIME, "cur minus start>>>>" + (currTimes - prefsStrTime) / SEC_MINITE);
        Log.i(TAG_TIME, "isReady: " + currTimes + ", " + lastPeriod + ", " + prefsStrTime + ", " + SEC_MINITE);
        if (prefsStrTime > 0) {
            // The last show was before the grid start. Normally the result is just whether now is
            // past the start and at least minPeriod after the last show.
            if (lastPeriod < prefsStrTime) {
                boolean unlimited = currTimes >= prefsStrTime
                        && currTimes - lastPeriod >= limitMinPeriod * SEC_MINITE;
                if (currTimes >= lastPeriod || lastPeriod - currTimes < limitMinPeriod * SEC_MINITE) {
                    return unlimited;
                }
                // Only reached when the last show lies far in the future. The start moves back to
                // the last grid point at or before now, and the check passes.
                nearestMinPeriod = prefsStrTime - ((prefsStrTime - currTimes) / (tempMinPeriod * SEC_MINITE) + 1) * tempMinPeriod * SEC_MINITE;
                prefs.edit().putLong(startTime, nearestMinPeriod).apply();
            } else if (currTimes < lastPeriod && lastPeriod - currTimes >= limitMinPeriod * SEC_MINITE) {
                if (currTimes < prefsStrTime) {
                    nearestMinPeriod = prefsStrTime - ((prefsStrTime - currTimes) / (tempMinPeriod * SEC_MINITE) + 1) * tempMinPeriod * SEC_MINITE;
                    prefs.edit().putLong(startTime, nearestMinPeriod).apply();
                }
            } else {
                // Next grid point after the last show. For example, with a 30 min interval, start
                // at 0 and the last show at 40 min, this gives 60 min: now at 55 fails, and now at
                // 70 passes if 70-40 is at least minPeriod.
                nearestMinPeriod = prefsStrTime + ((lastPeriod - prefsStrTime) / (tempMinPeriod * SEC_MINITE) + 1) * tempMinPeriod * SEC_MINITE;
                Log.i(TAG_TIME, "nearest minus last>>>>" + ((nearestMinPeriod - lastPeriod) / SEC_MINITE));
                prefs.edit().putLong(startTime, nearestMinPeriod).apply();
                if (currTimes <= nearestMinPeriod || currTimes - lastPeriod < limitMinPeriod * SEC_MINITE) {
                    return false;
                }
            }
            return true;
        }
        // With no stored start time the check fails.
        return false;
    }

    /**
     * Shows the no-ad button as a window overlay when the SDK draws its own screen. The context
     * must be an Activity, since the params keep the default application window type.
     */
    private void createFloatAdBtn(Context context, View adBtnfloatBtnView){
        Log.d(TAG, "createFloatAdBtn: "+ adBtnfloatBtnView);
        if (adBtnfloatBtnView == null) return;
        // mWindowManager is assigned before the position check, so it is non-null after this call
        // even when the default branch returns without adding the view.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.TRANSLUCENT;
        int noAdBtnInsertPosType = ObtainData.getNoAdBtnInsertPosType();
        Log.d(TAG, "initView: noAdBtnInsertPosType=" + noAdBtnInsertPosType);
        int mOffsetX = 0, mOffsetY = 0;
        switch (noAdBtnInsertPosType){
            case ObtainData.INSERT_POS_BOTTOM_RIGHT:{
                wmParams.gravity = Gravity.END | Gravity.BOTTOM;
                // With END and BOTTOM gravity, y is measured up from the bottom: navigation bar
                // height plus 50 dp.
                mOffsetY = getNavigationBarHeight(context)+ ResourceUtil.dip2px(context, 50);
                break;
            }
            case ObtainData.INSERT_POS_TOP_CENTER:{
                wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            }
            case ObtainData.INSERT_POS_TOP_RIGHT:{
                wmParams.gravity = Gravity.END | Gravity.TOP;
                mOffsetX = ResourceUtil.dip2px(context, 50);
                break;
            }
            default:
                return;
        }

        wmParams.x = mOffsetX;
        wmParams.y = mOffsetY;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置悬浮窗口长宽数据

        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mWindowManager.addView(adBtnfloatBtnView, wmParams);

    }

    /**
     * Removes the overlay and clears mWindowManager so a later resume can add it again. Removal
     * errors, such as a view that was never attached, are caught and logged.
     */
    private void resetFloatAdBtn(){
        Log.d(TAG, "resetFloatAdBtn: "+ mWindowManager);
        try {
            if(mContainer != null & mWindowManager != null){
                mWindowManager.removeViewImmediate(mContainer);
                mWindowManager = null;
            }
        } catch (Exception e) { //android.view.WindowManager$BadTokenException
            e.printStackTrace();
        }
    }

    public boolean isHasShowAd() {
        return hasShowAd;
    }


    /**
     * Ends the current load. Position 1 reports an interrupted fetch if the strategy had not
     * finished. Flags are reset so checkAdResult can run again, and the ad, strategy and socket
     * are released; adSocketClient itself is kept.
     */
    public void destroy(int type) {
        Log.d(TAG, "destroy: " + hasShowAd + ", type = "+ type);
        hasShowAd = false;
        if (insertParallelStrategy != null){
            int adPosition = insertPosition;
            Log.d(TAG, "destroy: loadAdOver = "+ insertParallelStrategy.isLoadAdOver()
                    + ", adPosition = " + adPosition);
            if (adPosition == 1 && !insertParallelStrategy.isLoadAdOver()){
                BiReporter.getInstance()
                        .putString("99_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                        .putString("99_ad_type_new", AdControlManager.instance.getAdTypeName(2))
                        .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("99_ad_pull_status", "广告拉取失败")
                        .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("99_ad_load_failed_reason", "拉取过程被中断")
                        .apply("99_ad_event_show");
            }
        }
        apiLoadTimeOut = false;
        showInterstitialAd = false;
        hasCheckAdResult = false;
        if (bestInsertAd != null){
            bestInsertAd.destroy();
            bestInsertAd = null;
        }
        if (insertParallelStrategy != null){
            insertParallelStrategy.destroySelf();
            insertParallelStrategy = null;
        }
        if (adSocketClient != null) {
            adSocketClient.destroy();
        }
    }

    /**
     * Runs on the main thread after each completion signal and does its work only once per load.
     * It waits for SDK loading plus either API done or timeout; if AdManager returns no factory
     * for platform id 1000, the API is not waited for.
     */
    private synchronized void checkAdResult(Activity context, CallBackForAdAction mActionListener) {
        if (hasCheckAdResult) {
            Log.e(TAG, "checkAdResult: hasCheckAdResult" );
            return;
        }
        Logger.d(TAG, "checkAdResult: loadSdkFinish = " + loadSdkFinish
                + ", onAdApiDoneFinish = " + onAdApiDoneFinish
                + ", onTimeOutFinish = " + onTimeOutFinish
                + ", hasCheckAdResult = " + hasCheckAdResult);
        AvdsFactory factory = AdManager.initAdFactory(context, 1000);
        Logger.d(TAG, "checkAdResult: zmAdFactory = "+ factory);
        if (loadSdkFinish && (factory == null || onAdApiDoneFinish || onTimeOutFinish)) {
            hasCheckAdResult = true;

            // The higher price wins and SDK wins ties: SDK 120 against API 120 keeps SDK, while
            // API 150 builds the API ad.
            ParallelAdBean bestPiece = adSocketClient.getApiHighestPriceParallelAdBean(context);
            if (bestPiece != null) {
                if (bestSDKParallelAdBean != null) {
                    int sdkPrice = bestSDKParallelAdBean.getPrice();
                    int zmPrice = bestPiece.getPrice();
                    Logger.d(TAG, "checkAdResult: sdk price = " + sdkPrice + ", api price = " + zmPrice);
                    if (sdkPrice < zmPrice) {
                        apiAdWillShow(context, bestPiece, mActionListener);
                    } else {
                        bestInsertAd = bestSDKInsertAd;
                        bestParallelAdBean = bestSDKParallelAdBean;
                    }
                } else {
                    apiAdWillShow(context, bestPiece, mActionListener);
                }
            } else {
                bestInsertAd = bestSDKInsertAd;
                bestParallelAdBean = bestSDKParallelAdBean;
            }

            // A winner needs both the ad and its bean; a failed API build leaves bestInsertAd null
            // and counts as no winner here.
            if (bestInsertAd != null && bestParallelAdBean != null) {
                Logger.d(TAG, "checkAdResult: 产生最优广告: " + bestParallelAdBean);
                BiReporter.getInstance()
                        .putString("99_ad_position_new", AdControlManager.instance.getPositionName(insertPosition))
                        .putString("99_ad_type_new", "插屏广告")
                        .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("99_ad_pull_status", "广告拉取成功")
                        .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putInt("99_ad_plat", bestParallelAdBean.getAdPlat())
                        .putString("99_ad_id", bestParallelAdBean.getAdId())
                        .putInt("99_ad_price", bestParallelAdBean.getPrice())
                        .putString("99_tag", ad_tag)
                        .putString("99_strategy_type", strategyType)
                        .putLong("99_ad_diff_load_time", adSocketClient.getAdDiffLoadTime())
                        .apply("99_ad_event_show");

                // The winner is stored in the ad config cache as JSON with the time in seconds. A
                // JSONException only loses the fields not yet written.
                JSONObject zm = new JSONObject();
                try {
                    zm.put("adPlat", bestParallelAdBean.getAdPlat())
                            .put("adId", bestParallelAdBean.getAdId())
                            .put("price", bestParallelAdBean.getPrice())
                            .put("time", System.currentTimeMillis()/1000)
                        .put("adTag", ad_tag)
                        .put("ty", strategyType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "checkAdResult: has exception = " + e.getMessage());
                }
                AdConfigCache adConfigCache = new AdConfigCache(context);
                adConfigCache.restoreAdResult("insert", ClientParams.getAdPosition(insertPosition), zm);
            } else {
                Logger.e(TAG, "checkAdResult:结果 无最优广告");
                BiReporter.getInstance()
                        .putString("99_ad_position_new", AdControlManager.instance.getPositionName(insertPosition))
                        .putString("99_ad_type_new", "插屏广告")
                        .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("99_ad_pull_status", "广告拉取失败")
                        .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("99_tag", ad_tag)
                        .putString("99_strategy_type", strategyType)
                        .apply("99_ad_event_show");
            }
            Logger.d(TAG, "checkAdResult: bestInsertAd = " + bestInsertAd
                    + ", bestParallelAdBean = " + bestParallelAdBean);

            // Shows right away only if a show was already requested; otherwise the host must call
            // showInterstitialAd. With no winner, the host gets onAdShow with a null ad.
            if (bestInsertAd != null){
                Log.d(TAG, "checkAdResult: showInterstitialAd = "+ showInterstitialAd);
                if (showInterstitialAd){
                    showInterstitialAd(context);
                }
            } else {
                if (mOnInsertAdListener != null){
                    mOnInsertAdListener.onAdShow(bestParallelAdBean, null);
                }
            }
        }
    }

    public long getAdDiffSuccessTime() {
        // Returns milliseconds since the API ad was chosen, or since epoch 0 when no API ad was
        // chosen in this instance.
        return Math.abs(System.currentTimeMillis() - adActionSuccessTime);
    }

    /**
     * Shows the chosen ad once. VIP users and repeat calls are ignored, and the pending request is
     * cleared. If nothing is ready yet, the request is stored so checkAdResult can call this
     * again.
     */
    public void showInterstitialAd(Context context){
        if(DataInfo.isIsVip() || hasShowAd){
            showInterstitialAd = false;
            return;
        }
        Log.d(TAG, "showInterstitialAd: showApiAd = "+ showApiAd + ", " + Thread.currentThread().getName());
        // A null bean is only logged; the show still goes ahead, and onAdShow then receives a null
        // bean.
        if (bestParallelAdBean == null){
            Log.e(TAG, "showInterstitialAd: bestParallelAdBean is null, please check code!!!" );
        }
        if (showApiAd){
            if (bestInsertAd != null){
                if (bestParallelAdBean != null){
                    BiReporter.getInstance()
                            .putString("99_ad_position_new", AdControlManager.instance.getPositionName(insertPosition))
                            .putString("99_ad_type_new", AdControlManager.instance.getAdTypeName(2))
                            .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                            .putString("99_ad_pull_status", "广告即将展示")
                            .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                            .putInt("99_ad_plat", bestParallelAdBean.getAdPlat())
                            .putString("99_ad_id", bestParallelAdBean.getAdId())
                            .putInt("99_ad_price", bestParallelAdBean.getPrice())
                            .putString("99_tag", ad_tag)
                            .putString("99_strategy_type", strategyType)
                            .putLong("99_ad_diff_load_time", adSocketClient.getAdDiffLoadTime())
                            .putLong("99_ad_diff_success_time", getAdDiffSuccessTime())
                            .apply("99_ad_event_show");
                }
                bestInsertAd.showAd(null);
                showInterstitialAd = false;
                hasShowAd = true;
                Logger.d(TAG, "showInterstitialAd: showAd="+ hasShowAd);
            } else {
                showInterstitialAd = true;
            }
        }else if (insertParallelStrategy != null){
            Logger.d(TAG, "showInterstitialAd: bestInsertAd = "+ bestInsertAd);
            if (bestInsertAd != null){
                // The strategy shows its own winner and reports whether it succeeded; the pending
                // request is cleared either way.
                hasShowAd = insertParallelStrategy.showAd(null);
                //重置展示广告标识
                showInterstitialAd = false;
            } else {
                showInterstitialAd = true;
            }
        }else {
            showInterstitialAd = true;
        }
        Logger.d(TAG, "showInterstitialAd: showInterstitialAd = "+ showInterstitialAd);
        // The host is told about the show only when an ad was actually displayed.
        if (hasShowAd){
            if (mOnInsertAdListener != null){
                mOnInsertAdListener.onAdShow(bestParallelAdBean, bestInsertAd);
            }
        }
        Logger.d(TAG, "showInterstitialAd: showInterstitialAd = "+ showInterstitialAd + ", hasShowAd = "+ hasShowAd);
    }
}
