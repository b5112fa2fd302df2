/*
 * Runs a full-screen splash ad screen. onCreate reads the splash and interstitial positions from
 * the Intent, picks a background and, for some positions, asks the ad module to load a splash ad.
 * onSplashAdLoaded then shows the best loaded ad in a container. Ad SDK events reach
 * handleSplashResult through adCallback. That method records reports, places the pay-to-remove-ads
 * button and starts a one-second countdown on timerHandler. Dismiss requests go through
 * handleSplashDismiss, which either finishes now or sets pendingDismiss so resumeSplashState
 * finishes later. The public flags are shared between lifecycle callbacks, timer messages and ad
 * callbacks, and most exits pass through finishSelfWithAdState.
 */
package com.galtenor.kxqp.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.compat.OreoOrientationActivity;

import com.android.admodule.impl.IAdModuleImpl;
import com.android.app.util.resource.ResourceUtil;
import com.android.handle.manager.R;
import com.galtenor.kxqp.avds.AdShakeManager;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.CallBackForAdAction;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.config.AdReportBiBaseBean;
import com.galtenor.kxqp.avds.config.AdToNoAdBean;
import com.galtenor.kxqp.avds.config.ToNoAdBtnBean;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.ToastUtil;

import ads.AdControlManager;
import ads.report.BiReporter;
import ads.splash.SplashLoadManager;
import ads.splash.SplashManager;
import ads.time.AdTimeKeys;
import app.log.Logger;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SplashActivity extends OreoOrientationActivity {

    private static final String TAG = "SplashActivity";
    /**
     * 倒计时间隔(毫秒)
     */
    private final int MS_COUNT_DOWN = 1000;

    //计时器消息
    private final int MSG_TIME_COUNT_DOWN = 1;
    /**
     * Sent 300 ms after every resume and removed again in onPause.
     */
    private final int MSG_ACTIVITY_RESUME = 2;
    //加载广告超时
    private final int MSG_LOAD_AD_TIME_OUT = 3;

    // 开屏显示时间
    public int countDown;
    /**
     * Comes from the Intent extra "position", or -1 when absent; it picks the background, whether
     * an ad is loaded (1 or 4), the last-time preference key and the button entries that apply.
     */
    public int splashPosition;
    public Context context;
    public TextView appNameView;
    public TextView skipButton;
    public TextView bottomAdToPayBtn;
    public ImageView logoView;
    public View rootView;
    public View commonAdView;
    public ViewGroup contentContainer;
    public ViewGroup splashContainer;
    public ViewGroup adContainer;
    public RelativeLayout bottomView;
    public View clickAdView;
    /**
     * Assigned in showBestSplashAd; it is paused and resumed with the activity and destroyed in
     * onDestroy.
     */
    public SplashAvd splashAd;

    //是否倒计时跳转app
    public boolean toLaunchApp = false;
    public boolean hasOnPause = false;
    /**
     * Set once ACTION_AD_SHOW arrives; after that, onBackPressed ignores the back key unless the
     * ad was clicked.
     */
    public boolean adHasShow = false;

    /**
     * Raised on show for GDTNEW or FUSION ads, so the later exposure event places the bottom
     * button beside the ad's own skip text.
     */
    public boolean needExposureCheck;

    // 广告点击
    public boolean adClicked;
    public boolean adToPayClicked;
    public boolean hasInitialized;
    //true:加载广告超时
    public boolean splashHasTimeOut = false;
    public int adType;
    public String gameLib;
    public String gameId;
    public int userType;
    public String fromSource;
    /**
     * Rebuilt on every handleSplashResult call, so it is null until the first ad event and click
     * reports made before that are dropped.
     */
    public AdReportBiBaseBean adReportBean;

    /**
     * Comes from the extra "interstitial_position", or -1; when both positions are -1, onCreate
     * finishes at once, and the back key only acts when this is -1.
     */
    public int insertPosition;
    public boolean hasOnStop;
    /**
     * Set by the first state-4 finish that has a splash position; when an interstitial position is
     * also set, later state-4 finishes return early.
     */
    public boolean adDestroyed;
    /**
     * Set when a dismiss arrives while paused or while a click has left seconds on the timer;
     * resumeSplashState carries it out.
     */
    public boolean pendingDismiss;
    /**
     * Set when the bottom pay button is shown; it shortens the countdown by one second and adds
     * close and countdown-end reports when time runs out.
     */
    public boolean hasBtnAdToPay;

    /**
     * 处理开屏广告倒计时计时器
     */
    public Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.d(TAG, "handleMessage: msg=" + msg.what);
            switch (msg.what) {
                case MSG_TIME_COUNT_DOWN:
                    countDown--;
                    Log.d(TAG, "handleMessage: MSG_TIME_COUNT_DOWN " + countDown + ", adHasClicked = " + adClicked);
                    // Clearing first leaves at most one pending tick, even when startSkipTimer has
                    // already queued another.
                    timerHandler.removeMessages(MSG_TIME_COUNT_DOWN);
                    // Trace from 7: ticks take it to 6, 5 … 1 and each re-arms the timer; the
                    // seventh tick gives 0 and does not re-arm, so the ad stays up for 7 seconds,
                    // or 6 seconds with the pay button.
                    if (countDown <= 0) {
                        countDown = 0;
                    } else {
                        timerHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, MS_COUNT_DOWN);
                    }
                    if (skipButton.getVisibility() == View.VISIBLE && countDown > 0) {
                        skipButton.setText(getString(R.string.skip_text));
                    }

                    // After a click, zero does not finish the screen; the deferred dismiss does
                    // that on resume instead.
                    if (countDown == 0 && !adClicked) {
                        if (hasBtnAdToPay) {
                            SplashManager.getInstance().reportAdClick(adReportBean, "关闭广告");
                            SplashManager.getInstance().reportAdClick(adReportBean, "倒计时结束");
                        }
                        finishSelfWithAdState(4);
                    }
                    break;
                case MSG_LOAD_AD_TIME_OUT:
                    Log.e(TAG, "handleMessage: load ad time out ");
                    splashHasTimeOut = true;
                    finishSelfWithAdState(4);
                    break;
            }
        }
    };

    /**
     * Used as the "99_activity" value in each activity event report here.
     */
    public String getPageName() {
        return "开屏页面";
    }

    /**
     * 广告回调
     */
    public final CallBackForAdAction adCallback = new CallBackForAdAction() {

        // Ensures the close report is sent only once, while handleSplashDismiss still runs on
        // every call.
        public boolean dismissed;

        @Override
        public void onRemember() {
            rememberSplashTime();
        }

        @Override
        public void onAdDismiss(int type) {
            Log.d(TAG, "showSplashAdView onAdDismiss: " + type + ", " + dismissed);
            if (adReportBean != null && !dismissed) {
                dismissed = true;
                SplashManager.getInstance().reportAdClick(adReportBean, "关闭广告");
                if (type == 2) {
                    SplashManager.getInstance().reportAdClick(adReportBean, "倒计时结束");
                }
            }
            handleSplashDismiss();
        }

        @Override
        public void onHandle(int ad_state, final Map<String, Object> map) {
            // Any exception from handleSplashResult, such as a non-numeric adPlat, is printed here
            // instead of escaping into the ad SDK callback.
            try {
                handleSplashResult(ad_state, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    @Deprecated
    public void finish() {
        super.finish();
    }


    /**
     * Posted on the first ad click. By the time it runs, adClicked is already true, so with
     * seconds left handleSplashDismiss only sets pendingDismiss. On resume adClicked is cleared
     * and the screen finishes.
     */
    private void notifyAdDismissed() {
        adCallback.onAdDismiss(0);

    }


    private void onSkipClick(View view) {
        adCallback.onAdDismiss(1);
    }

    /**
     * Only marks the click and reports it; the screen is not closed here.
     */
    private void onAdButtonClick(View view) {
        adToPayClicked = true;

        if (adReportBean != null) {
            SplashManager.getInstance().reportAdEvent(adReportBean, "99_ad_event_click");
        }
    }

    /**
     * Passed as the load-complete callback to IAdModuleImpl.loadSplashAd; when no API splash ad is
     * ready, the screen finishes with state 4.
     */
    private void onSplashAdLoaded() {
        if (SplashLoadManager.getInstance().hasApiSplashAd()) {
            showBestSplashAd();
        } else {
            finishSelfWithAdState(4);
        }
    }

    private void onBtnAdToPayClick(View view) {
        adToPayClicked = true;
        if (adReportBean != null) {
            SplashManager.getInstance().reportAdEvent(adReportBean, "99_ad_event_click");
        }
    }

    /**
     * Runs one second after showAd reports success, removing the root background set in onCreate.
     */
    private void clearRootBackground() {
        rootView.setBackground(null);
    }

    private void showSplashAdInGroup(ViewGroup adContainer) {
        // The callback is set before showAd, so events raised while the ad is shown reach
        // adCallback.
        SplashLoadManager.getInstance().setCallBackForAdAction(adCallback);
        boolean showSplash = SplashLoadManager.getInstance().showAd(this, adContainer);
        Log.d(TAG, "showSplashAdView: showSplash = " + showSplash);
        if (!showSplash) {
            handleSplashDismiss();
        } else {
            timerHandler.postDelayed(this::clearRootBackground, 1000);
        }
    }

    /**
     * Depth-first search: each nested group is searched fully before later siblings. It returns
     * the first TextView leaf whose text contains "跳过", or null when none is found.
     */
    public final TextView findSkipTextView(ViewGroup skipView) {
        int cCount = skipView.getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = skipView.getChildAt(i);
            Log.d(TAG, "findTextViewWithSkipText: child=" + child);
            if (child instanceof ViewGroup) {
                TextView maybeSkipText = findSkipTextView((ViewGroup) child);
                if (maybeSkipText != null) {
                    return maybeSkipText;
                }
            } else if (child instanceof TextView) {
                TextView maybeSkipText = (TextView) child;
                CharSequence text = maybeSkipText.getText();
                if (text.toString().contains("跳过")) {
                    return maybeSkipText;
                }
            }
        }
        return null;
    }

    /**
     * State -1 skips both the container hiding and the adDestroyed handling, and only clears the
     * loaded flag and finishes.
     */
    public final void finishSelf() {
        finishSelfWithAdState(-1);
    }

    /**
     * Example with splashPosition 1 and insertPosition 2: the first call with 4 hides the
     * container, sets adDestroyed, destroys the shake manager and finishes. A second call with 4
     * returns after hiding. With insertPosition -1, a second call goes on, but the isFinishing
     * check stops a repeated finish.
     */
    public final void finishSelfWithAdState(int adState) {
        Logger.d(TAG, "finishSelf: adHasClicked = " + adClicked + ", toLaunchApp = " + toLaunchApp + ", hasOnPause = " + hasOnPause + ", splashPosition" + splashPosition + ", " + insertPosition + ", " + adDestroyed + ", " + adState);
        if (adState == 4) {
            splashContainer.setVisibility(View.GONE);
        }
        if (adState == 4
                && splashPosition != -1 && insertPosition != -1 && adDestroyed) {
            return;
        }
        if (splashPosition != -1 && adState == 4) {
            adDestroyed = true;
            AdShakeManager.getInstance(context).destroy();
        }
        // Clears the loaded flag that onCreate sets to true.
        SplashManager.getInstance().setLoaded(false);
        if (!isFinishing()) {
            // The zero animations remove the transition when the screen closes.
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: adHasShow = " + adHasShow + ", adHasClicked = " + adClicked
                + ", " + insertPosition + ", " + splashPosition);
        // Every back press is reported, even when it is then ignored.
        BiReporter.getInstance()
                .putString("99_activity", getPageName())
                .putInt("99_splash_pos", splashPosition)
                .putInt("99_insert_pos", insertPosition)
                .putString("99_ui_event_name", "onBackPressed")
                .apply("99_ui_activity_event");
        // While an unclicked ad is showing, or whenever an interstitial position is set, back
        // presses are swallowed.
        if (adClicked || !adHasShow) {
            if (insertPosition == -1) {
                super.onBackPressed();
                finishSelf();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature inside setupWindow must run before setContentView, so the window is
        // set up first.
        setupWindow();
        super.onCreate(savedInstanceState);
        context = this;
        HomeKeyEventReceiver.splashHomeAd = false;
        // This is paired with setLoaded(false) in finishSelfWithAdState.
        SplashManager.getInstance().setLoaded(true);
        setContentView(R.layout.activity_splash_ad);
        Intent intent = getIntent();
        hasInitialized = false;
        pendingDismiss = false;
        hasBtnAdToPay = false;
        splashPosition = intent.getIntExtra("position", -1);
        insertPosition = intent.getIntExtra("interstitial_position", -1);
        Log.d(TAG, "onCreate: splashPosition = " + splashPosition + ", " + insertPosition);
        BiReporter b = BiReporter.getInstance()
                .putString("99_activity", getPageName())
                .putInt("99_splash_pos", splashPosition)
                .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                .putString("99_ui_event_name", "onCreate");
        // Whether a best API splash ad already exists is only reported for position 1.
        if (splashPosition == 1) {
            b.putString("99_best_ad", SplashLoadManager.getInstance().getBestApiSplashAd() != null ? "99_success" : "99_fail");
        }
        b.apply("99_ui_activity_event");
        // Returning here skips initView, so the view fields stay null for this instance.
        if (splashPosition == -1 && insertPosition == -1) {
            finishSelf();
            return;
        }

        initView();

        if (splashPosition == 4 || splashPosition == 3
                || splashPosition == 2
                || insertPosition == 3
                || insertPosition == 2) {

            // Example: position 2 gets no background, while position 3 or 4 gets DataInfo's
            // background when its id is not -1.
            if (splashPosition == 2 || insertPosition == 2) {
                rootView.setBackground(null);
            } else if (DataInfo.getBackgroundResId() != -1) {
                rootView.setBackgroundResource(DataInfo.getBackgroundResId());
            }

            // gameLib is the package name that showAppInfo later uses to load the label and icon.
            gameLib = intent.getStringExtra("gamelib");
            userType = intent.getIntExtra("user", 0);
            gameId = intent.getStringExtra("gameid");
            fromSource = intent.getStringExtra("from");
        } else if (splashPosition == 1 && DataInfo.getBackgroundResId() != -1) {
            rootView.setBackgroundResource(DataInfo.getBackgroundResId());
        }

        // Only positions 1 and 4 load an ad. Other splash positions finish with state 4 at once.
        // When splashPosition is -1 but an interstitial position is set, nothing is loaded here
        // and the activity stays open.
        if (splashPosition != -1) {
            if (splashPosition == 1 || splashPosition == 4) {
                IAdModuleImpl.loadSplashAd(this, splashPosition, this::onSplashAdLoaded);
            } else {
                finishSelfWithAdState(4);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: " + splashAd);
        if (splashAd != null && adType != 50) {
            splashAd.destory();
        }
        // Dropping all messages and callbacks stops later ticks, timeouts or posted dismisses from
        // touching a destroyed activity.
        timerHandler.removeCallbacksAndMessages(null);
        if (splashAd != null) {
            splashAd.destory();
        }
        SplashLoadManager.getInstance().destroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: splashPosition = " + splashPosition + ", mInsertPosition = " + insertPosition);
        // Only hasOnStop is reset; the positions are not read again from the new Intent.
        hasOnStop = false;
        BiReporter.getInstance()
                .putString("99_activity", getPageName())
                .putInt("99_splash_pos", splashPosition)
                .putInt("99_insert_pos", insertPosition)
                .putString("99_ui_event_name", "onNewIntent")
                .apply("99_ui_activity_event");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause: adHasClicked = " + adClicked + ", mSplashAd = " + splashAd);
        AdShakeManager.getInstance(context).pause();
        timerHandler.removeMessages(MSG_ACTIVITY_RESUME);
        // While this is true, any dismiss request is deferred through pendingDismiss.
        hasOnPause = true;
        if (splashAd != null) {
            splashAd.onPause();
        }
    }

    /**
     * Clearing adClicked here lets a dismiss deferred by a click complete once the user comes
     * back. Example: the ad is clicked with 4 seconds left, so pendingDismiss is set; on return
     * handleSplashDismiss sees no pause and no click and finishes.
     */
    public final void resumeSplashState() {
        Log.d(TAG, "onResume: adHasClicked = " + adClicked + ", " + pendingDismiss + ", " + adDestroyed + ", mSplashAd = " + splashAd);
        hasOnPause = false;
        adClicked = false;
        hasOnStop = false;
        if (pendingDismiss && !adDestroyed) {
            handleSplashDismiss();
        } else {
            if (splashAd != null) {
                splashAd.onResume();
            }
            timerHandler.sendEmptyMessageDelayed(MSG_ACTIVITY_RESUME, 300L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeSplashState();
        AdShakeManager.getInstance(context).resume();
    }

    /**
     * 用于记录开屏广告的开屏时间
     */
    public final void rememberSplashTime() {
        Logger.d(TAG, "rememberSplashTime: " + splashPosition);
        SharedPreferences ci = getSharedPreferences("ad_config",
                Context.MODE_PRIVATE);
        long time = System.currentTimeMillis();
        String lastSplashTime = AdTimeKeys.getLastTimeKey(splashPosition);
        Log.d(TAG, "rememberSplashTime: lastTimeKey = " + lastSplashTime + ", " + splashPosition);
        ci.edit().putLong(lastSplashTime, time).apply();
    }

    @Override
    public void onStop() {
        try {
            // Exceptions from super.onStop are printed, so hasOnStop is still set.
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        hasOnStop = true;
    }

    /**
     * 显示底部应用名称和图标
     */
    public final void showAppInfo() {
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
        }
        if (splashPosition == 1) {
            appNameView.setText(R.string.app_name);
            int iconResId = DataInfo.getIconResId();
            if (iconResId != -1) {
                logoView.setImageResource(iconResId);
            }
        } else {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(gameLib, 0);
                if (pi != null) {
                    String appName = pi.applicationInfo.loadLabel(pm).toString();
                    if (appNameView != null && !TextUtils.isEmpty(appName)) {
                        appNameView.setText(appName);
                    }
                    Drawable icon = pi.applicationInfo.loadIcon(pm);
                    if (icon != null && logoView != null) {
                        logoView.setImageDrawable(icon);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public final void handleSplashDismiss() {
        Log.d(TAG, "handleSplashDismiss: hasOnPause = " + hasOnPause + ", adHasClicked = " + adClicked + ", mCountDown = " + countDown);
        // && binds tighter than ||, so this means paused, or clicked with seconds left. Example:
        // clicked at countDown 3 defers, while clicked at 0 finishes.
        if (hasOnPause || adClicked && countDown != 0) {
            pendingDismiss = true;
        } else {
            finishSelfWithAdState(4);
            pendingDismiss = false;
        }
    }

    /**
     * map values are turned into strings with String.valueOf, so missing keys become "null" rather
     * than empty. The price is win_price when it is all digits, else price, else price_param when
     * price is empty or "null". Example: win_price "120" gives "120"; win_price "null" and price
     * "null" fall back to price_param.
     */
    public final void handleSplashResult(int adStatus, Map<String, Object> map) {
        Logger.d(TAG, "handleSplashResult: " + adStatus);
        boolean showBtnAdToPay = false;
        // 判断广告平台
        int adPlat = 0;
        if (map.get("adPlat") != null) {
            adPlat = Integer.valueOf(String.valueOf(map.get("adPlat")));
        }
        String adId = String.valueOf(map.get("adId"));
        String tag = String.valueOf(map.get("tag"));
        String priceObj = String.valueOf(map.get("price"));
        String pricePObj = String.valueOf(map.get("price_param"));
        String winPrice = String.valueOf(map.get("win_price"));
        Logger.d(TAG, "handleSplashResult: " + adPlat + ", " + adId + ", " + adStatus + ", tag = " + tag + ", priceObj = " + priceObj + ", winPrice = " + winPrice + ", pricePObj = " + pricePObj);

        if (!TextUtils.isEmpty(winPrice) && TextUtils.isDigitsOnly(winPrice)) {
            priceObj = winPrice;
        }
        if (TextUtils.isEmpty(priceObj) || priceObj.equalsIgnoreCase("null")) {
            priceObj = pricePObj;
        }
        if (adStatus == AvdSplashCallBackImp.ACTION_AD_SHOW) {
            Logger.d(TAG, "handleSplashResult: price = " + priceObj);
        }
        // Platforms at or above S2S_LIMIT also get statistics with the best parallel ad's is_now
        // value.
        if (adPlat >= AvdsFactory.S2S_LIMIT) {
            ParallelAdBean bestParallelAdBean = SplashLoadManager.getInstance().getBestParallelAdBean();
            Log.d(TAG, "handleSplashResult: s2s = " + bestParallelAdBean);
            SplashManager.getInstance().handleSplashStatistic(this, adStatus, map, splashPosition, bestParallelAdBean.getIs_now());
        }

        Logger.d(TAG, "handleSplashResult: " + adPlat + ", " + adId + ", " + adStatus + ", " + adType);
        adReportBean = new AdReportBiBaseBean(splashPosition, adPlat, adId, priceObj, "");
        AdToNoAdBean adToNoAdBean = AdConfig.getAdToNoAdBean(context);

        switch (adStatus) {
            case AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS:
                showSplashAd();
                // For adType 50, success alone records the time and closes the screen right after
                // showSplashAd.
                if (adType == 50) {
                    rememberSplashTime();
                    finishSelfWithAdState(4);
                }
                break;
            case AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD:

                finishSelfWithAdState(4);
                break;
            case AvdSplashCallBackImp.ACTION_REQUEST_AD_OUT_TIME:

                finishSelfWithAdState(4);
                break;
            case AvdSplashCallBackImp.ACTION_AD_SHOW:
                needExposureCheck = false;
                if (adPlat == AvdsFactory.BD_NO_JUMP) {
                    skipButton.setVisibility(View.VISIBLE);
                }
                // The placement of the pay button depends on getNoAdBtnPos: 2 places it per ad
                // platform, and 3 uses the bottom button already set up in initView.
                if (adToNoAdBean != null && adToNoAdBean.getSwitch() == 1) {
                    if (AdConfig.getNoAdBtnPos(splashPosition) == 2) {
                        Object showJump = map.get("show_jump");
                        // When show_jump is missing, noAd counts as true, so a JRTT_NEW ad only
                        // gets the bottom button when show_jump is explicitly false.
                        boolean noAd = showJump == null || ((boolean) showJump);
                        if ((adPlat == AvdsFactory.JRTT_NEW && !noAd) || adPlat == AvdsFactory.BD_NO_JUMP) {
                            skipButton.setVisibility(View.VISIBLE);
                            bottomAdToPayBtn.setVisibility(View.VISIBLE);
                            setupBtnAdToPay(adToNoAdBean, bottomAdToPayBtn);
                            hasBtnAdToPay = true;
                            showBtnAdToPay = true;
                        } else if (adPlat == AvdsFactory.GDTNEW || adPlat == AvdsFactory.FUSION) {
                            needExposureCheck = true;
                        } else {
                            // Other platforms are expected to carry their own btn_ad_to_pay inside
                            // the ad view; with no ad view, no button is set up.
                            Object adView = map.get("adView");
                            ViewGroup viewGroup = adView == null ? null : (ViewGroup) adView;
                            Log.d(TAG, "handleSplashStatistic: adToNoAdBean=" + adToNoAdBean + ", " + viewGroup);
                            if (viewGroup != null) {
                                TextView btnAdToPay = viewGroup.findViewById(R.id.btn_ad_to_pay);
                                setupBtnAdToPay(adToNoAdBean, btnAdToPay);
                                showBtnAdToPay = true;
                            }
                        }
                    } else if (AdConfig.getNoAdBtnPos(splashPosition) == 3) {
                        showBtnAdToPay = true;
                    }
                }

                // The order is: record the show time, fill in the app info, start the countdown,
                // then mark the ad as shown, which changes back-key handling.
                rememberSplashTime();
                showAppInfo();
                startCountDown();
                adHasShow = true;
                if (DataInfo.isShowAdDebugInfo()) {
                    ToastUtil.showToast(context, "开屏-平台:" + adPlat + ", Id:" + adId + ", tag: " + tag + ", "
                            + AdControlManager.instance.getStrategyType("splash_" + splashPosition) + ", price = " + priceObj);
                }
                break;
            case AvdSplashCallBackImp.ACTION_AD_CLICK:
                // Only the first click posts the dismiss; later clicks just keep the flag set.
                if (!adClicked) {
                    timerHandler.post(this::notifyAdDismissed);
                }
                adClicked = true;
                break;
            case AvdSplashCallBackImp.ACTION_AD_EXPOSURE:
                if (adToNoAdBean != null && needExposureCheck
                        && (adPlat == AvdsFactory.GDTNEW || adPlat == AvdsFactory.FUSION)) {
                    Object adView = map.get("adView");
                    ViewGroup viewGroup = adView == null ? null : (ViewGroup) adView;
                    if (viewGroup != null) {
                        TextView textView = findSkipTextView(viewGroup);
                        if (textView != null) {
                            int[] location = new int[2];
                            textView.getLocationInWindow(location);
                            // Example on a 1080 px screen with the skip text at x 900: rightMargin
                            // = 1080 − 900 + 40 = 220, so the end-aligned button's right edge sits
                            // 40 px left of the skip text, at the same y.
                            if (location[0] > 0) {
                                Log.d(TAG, "ACTION_AD_EXPOSURE handleSplashResult: location=" + Arrays.toString(location) + ", " + textView.getWidth() + ", " + ResourceUtil.getScreenWidth(context));
                                bottomAdToPayBtn.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomAdToPayBtn.getLayoutParams();
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                layoutParams.rightMargin = ResourceUtil.getScreenWidth(context) - location[0] + 40;
                                layoutParams.topMargin = location[1];
                            }
                        }
                        Log.d(TAG, "ACTION_AD_EXPOSURE handleSplashStatistic: textView=" + textView);
                    }
                    setupBtnAdToPay(adToNoAdBean, bottomAdToPayBtn);
                    showBtnAdToPay = true;
                }
                break;
        }
        Logger.d(TAG, "handleSplashResult: showBtnAdToPay=" + showBtnAdToPay);
        // At most one show report is sent per event, whichever branch made the button visible.
        if (showBtnAdToPay) {
            SplashManager.getInstance().reportAdEvent(adReportBean, "99_ad_event_show");
        }
    }

    public final void startCountDown() {
        // The pay button takes one second off: 6 seconds with it, 7 without.
        countDown = 6;
        if (!hasBtnAdToPay) {
            countDown = 7;
        }
        startSkipTimer();
    }

    public final void initView() {
        rootView = findViewById(R.id.rl_root);
        commonAdView = findViewById(R.id.rl_commonAd);
        contentContainer = findViewById(R.id.fl_content);
        splashContainer = findViewById(R.id.splash_container);
        splashContainer.setVisibility(View.VISIBLE);
        adContainer = findViewById(R.id.adsRl);
        bottomView = findViewById(R.id.splashBottomView);
        clickAdView = findViewById(R.id.rl_click_ad);
        // Layout b is inflated and its button is styled at once. The other layout centres the
        // bottom view, and its button is only styled later, when the ad shows.
        if (AdConfig.getNoAdBtnPos(splashPosition) == 3) {
            LayoutInflater.from(this).inflate(R.layout.merge_splash_bottom_b, bottomView);
            bottomAdToPayBtn = findViewById(R.id.bottom_btn_ad_to_pay);
            AdToNoAdBean adToNoAdBean = AdConfig.getAdToNoAdBean(context);
            setupBtnAdToPay(adToNoAdBean, bottomAdToPayBtn);
        } else {
            bottomView.setGravity(Gravity.CENTER);
            LayoutInflater.from(this).inflate(R.layout.merge_splash_bottom, bottomView);
            bottomAdToPayBtn = findViewById(R.id.outside_btn_ad_to_pay);
        }
        logoView = findViewById(R.id.iv_logo);
        appNameView = findViewById(R.id.tv_app_name);
        skipButton = findViewById(R.id.tv_jump);
        skipButton.setOnClickListener(this::onSkipClick);
        // setupBtnAdToPay replaces this listener with onBtnAdToPayClick when the config has
        // entries.
        bottomAdToPayBtn.setOnClickListener(this::onAdButtonClick);
    }

    public final void startSkipTimer() {
        Log.d(TAG, "jumpTimeStart: " + countDown);


        if (skipButton.getVisibility() == View.VISIBLE) {
            skipButton.setText(getString(R.string.skip_text));
        }
        timerHandler.removeMessages(MSG_TIME_COUNT_DOWN);
        // The first tick comes after a full second, so the starting value stays on screen for one
        // interval.
        timerHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, MS_COUNT_DOWN);
    }

    /**
     * Entries are checked in order against splashPosition, with position 4 looked up as 8. The
     * first matching entry with btnSwitch 1 styles the button and ends the loop; matching entries
     * with the switch off are passed over. Two colors give a left-to-right gradient and one gives
     * a solid fill, with 12dp corners. A bad color string is caught, which can leave the button
     * visible with its text but without the new background or text color.
     */
    public final void setupBtnAdToPay(AdToNoAdBean adToNoAdBean, TextView btnAdToPay) {
        if (adToNoAdBean != null && btnAdToPay != null) {
            List<ToNoAdBtnBean> info = adToNoAdBean.getInfo();
            Log.d(TAG, "setBtnAdToPay: " + btnAdToPay + ", " + adToNoAdBean);
            if (info != null) {
                btnAdToPay.setOnClickListener(this::onBtnAdToPayClick);
                for (ToNoAdBtnBean toNoAdBtnBean : info) {
                    if (toNoAdBtnBean.getPos() != null && !toNoAdBtnBean.getPos().isEmpty()) {
                        boolean contains = toNoAdBtnBean.getPos().contains(splashPosition == 4
                                ? 8 : splashPosition);
                        Logger.d(TAG, "handleSplashStatistic: " + contains + ", " + splashPosition);
                        if (contains) {
                            if (toNoAdBtnBean.getBtnSwitch() == 1) {
                                btnAdToPay.setVisibility(View.VISIBLE);
                                btnAdToPay.setText(toNoAdBtnBean.getBtnStr());
                                GradientDrawable gd = new GradientDrawable();
                                gd.setShape(GradientDrawable.RECTANGLE);
                                int radius = ResourceUtil.dip2px(context, 12f);
                                gd.setCornerRadius(radius);
                                try {
                                    if (!TextUtils.isEmpty(toNoAdBtnBean.getBtnColor())
                                            && !TextUtils.isEmpty(toNoAdBtnBean.getBtnColorEnd())) {
                                        gd.setColors(new int[]{Color.parseColor(toNoAdBtnBean.getBtnColor()), Color.parseColor(toNoAdBtnBean.getBtnColorEnd())});
                                        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                                        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                                    } else if (!TextUtils.isEmpty(toNoAdBtnBean.getBtnColor())) {
                                        gd.setColor(Color.parseColor(toNoAdBtnBean.getBtnColor()));
                                    }
                                    btnAdToPay.setBackground(gd);
                                    btnAdToPay.setTextColor(Color.parseColor(toNoAdBtnBean.getStrColor()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public final void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //清除全屏标志

        final Window win = getWindow();
        // win 为你设置的窗口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // P 及以上
            final WindowManager.LayoutParams layoutParams = win.getAttributes();
            try {
                // 该值为刘海区域显示模式，允许在短边显示
                final Field layoutInDisplayCutoutMode = layoutParams.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutMode.setAccessible(true);
                layoutInDisplayCutoutMode.set(layoutParams, 1);
                win.setAttributes(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((ViewGroup) getWindow().getDecorView()).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public void showSplashAd() {
        Log.d(TAG, "showSplashAd: " + splashAd + ", splashHasTimeOut = " + splashHasTimeOut);
        // The timeout message is removed even when nothing is shown, so a late success cannot be
        // followed by a timeout finish.
        timerHandler.removeMessages(MSG_LOAD_AD_TIME_OUT);
        if (splashAd != null && !splashHasTimeOut) {

            splashAd.showAd(null);
        }
    }

    /**
     * LY_FIRST and LY_COMMON ads are shown in contentContainer with commonAdView hidden, while
     * others use adsRl. No best ad finishes the screen.
     */
    public final void showBestSplashAd() {
        SplashAvd bestSplash = SplashLoadManager.getInstance().getBestApiSplashAd();
        Log.d(TAG, "showSplashAdView: bestSplash = " + bestSplash);
        splashAd = bestSplash;
        ViewGroup adContainer = this.adContainer;
        if (bestSplash != null) {
            int adPlatId = bestSplash.rootFactory.getAdPlatId();
            Log.d(TAG, "showSplashAdView run: adPlatId = " + adPlatId);
            if (adPlatId == AvdsFactory.LY_FIRST || adPlatId == AvdsFactory.LY_COMMON) {
                commonAdView.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                adContainer = contentContainer;
            }

            // The effectively-final copy is needed because the lambda cannot capture the
            // reassigned local.
            ViewGroup group = adContainer;
            // Showing is posted to the container's queue rather than run inside this call.
            adContainer.post(() -> showSplashAdInGroup(group));
        } else {
            finishSelfWithAdState(4);
        }
    }
}
