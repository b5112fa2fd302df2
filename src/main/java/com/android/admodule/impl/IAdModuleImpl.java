/*
 * Public entry points for an ad module: deciding whether an ad position may be shown for a user,
 * based on first-use time and day rules, managing ad SDK jars and their recorded versions, and
 * driving splash and interstitial ads through the main screen's lifecycle. Shared state lives in
 * the "ad_config" SharedPreferences (first-use time, new-user flag, debug switch) and in static
 * caches. Instance methods expect the main screen's order: mainUiOnCreate builds the interstitial
 * manager, resume and pause forward to it, and mainUiDestory destroys it. Until a manager exists,
 * the instance queries return false and the other instance calls do nothing to it.
 */
package com.android.admodule.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.annotation.Keep;

import adplat.AdPlatConfig;
import ad.version.AdJarVersions;
import ad.version.DayElapsedChecker;
import ad.version.DynamicJarUtils;
import ad.version.PlaceholderReporter;

import ads.AdControlManager;
import ads.report.BiReporter;
import ads.splash.SplashLoadManager;
import ads.splash.SplashManager;

import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.InterstitialAvd;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.interstitial.InterstitialAdManager;
import com.galtenor.kxqp.avds.old_parallel.IAdParallelStrategy;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.splash.bean.AdShowDayBean;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class IAdModuleImpl {

    private static final String TAG = "IAdModuleImpl";
    /**
     * Length of the new-user window in days, used by isNewUser; setNewUserDays changes it for the
     * whole process.
     */
    private static int newUserDays = 1;
    /**
     * Process-wide cache of the first-use timestamp; 0 means not yet read or not yet recorded.
     */
    private static long sNewUserFirstTime = 0L;
    /**
     * Debug switch mirrored from the "ad_debug" preference by isShowToastDebug and
     * setAdShowToastDebug.
     */
    public static boolean sShowToast;
    /**
     * Created anew by each mainUiOnCreate whose frequency check passes; null until then.
     */
    private InterstitialAdManager interstitialAdManager;
    /**
     * Result of the last frequency check in mainUiOnCreate; cleared in mainUiOnResume once an ad
     * has actually shown, so later resumes don't show again.
     */
    private boolean insertTimeIsOk;
    /**
     * Set only when mainUiOnCreate runs for position 1; isInsertAdIsLoading returns false while it
     * is unset.
     */
    private boolean insertAdIsLoading;
    private boolean splahAdIsLoading;

    /**
     * Maps 1 to 4, 2 to 5 and 3 to 6. Case 4 has no break, so it rewrites the input to 9 and falls
     * into default, which gives 9. Any other value is returned unchanged, e.g. 7 gives 7.
     */
    public static int adaptSplashPositionToInsertPosition(int splashPosition) {
        int insertPosition;
        switch (splashPosition) {
            case 1:
                insertPosition = 4;
                break;
            case 2:
                insertPosition = 5;
                break;
            case 3:
                insertPosition = 6;
                break;
            case 4:
                splashPosition = 9;
            default:
                insertPosition = splashPosition;
                break;
        }
        return insertPosition;
    }

    /**
     * Only 4 is remapped, to 8; every other position passes through, e.g. 3 gives 3.
     */
    public static int adaptSplashPositionToAdPosition(int splashPosition){
        if(splashPosition == 4){
            return 8;
        }
        return splashPosition;
    }


    public static void updateConstantConfig(Context context, String data) {
        AdConfig.updateConstantConfig(context, data);
    }
    public static void updateAdShowDayConfig(Context context,String data){
        AdConfig.updateAdShowDayConfig(context,data);
        // Passes true after storing the new data, whereas isAdReleased reads the same list with
        // false.
        AdConfig.getAdShowDayBeanList(context,true);

    }
    public static void updateAdShakeConfig(Context context,String data) {
        AdConfig.updateAdShakeConfig(context,data);
    }

    /**
     * A position found in the stored released set returns true at once. Otherwise the first
     * day-rule bean whose pos list holds the position decides the result. If no bean lists it, the
     * answer is simply whether the user is no longer new. Only a true result from a bean is stored
     * in the set, so it short-circuits later calls; false results are worked out again each time.
     */
    public static boolean isAdReleased(Context context, int adPosition) {
        PlaceholderReporter.report(TAG, "check isAdReleased, pos=" + adPosition);
        //先检查
        boolean adReleased = AdConfig.checkAdReleasedInSet(context,adPosition);
        if(adReleased){
            PlaceholderReporter.report(TAG, "isAdReleased in set pos=" + adPosition);
            return true;
        }
        //再处理
        SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        // A zero first-use time means nothing was recorded yet; isNewUser writes the current time,
        // so the second read returns a real timestamp.
        long firstTime = getNewUserFirstTime(context);
        if (firstTime == 0) {
            isNewUser(context);
            firstTime = getNewUserFirstTime(context);
        }

        List<AdShowDayBean> list = AdConfig.getAdShowDayBeanList(context,false);
        boolean checkAdReleased = false;
        // The loop stops at the first bean that lists the position, by either a break or a return,
        // so later beans for the same position are never consulted.
        for (AdShowDayBean bean : list){
            List<Integer> posList = bean.pos;
            if (posList != null) {
                if (posList.contains(adPosition)) {
                    // 天数达到配置，则不进行再开关判断，直接展示
                    if (DayElapsedChecker.isDaysElapsed(firstTime, bean.showDay + 1)) {
                        PlaceholderReporter.report(TAG, "isAdReleased, after showDay");
                        checkAdReleased = true;
                        break;
                    }
                    // 是否低活用户
                    boolean isLowActUser = bean.userAct == 1;
                    // Passing showDay here and showDay + 1 above gives two steps. Past showDay +
                    // 1, the position is released for every user. Past only showDay, a bean with
                    // userAct 1 still refuses users whose activated state is unset.
                    boolean adReachTime = DayElapsedChecker.isDaysElapsed(firstTime, bean.showDay);
                    if (adReachTime) {
                        if (isLowActUser && !AdConfig.getActivatedState(context)) {  // 低活不放开
                            PlaceholderReporter.report(TAG, "isAdReleased false, userAct = 1 and not activated");
                            return false;
                        }
                    }
                    // Not reaching showDay is a hard false and does not fall back to the new-user
                    // default below.
                    if(adReachTime){
                        PlaceholderReporter.report(TAG, "isAdReleased, reach showDay");
                        checkAdReleased = true;
                        break;
                    }else{
                        PlaceholderReporter.report(TAG, "isAdReleased false, before showDay");
                        return false;
                    }
                }
            }
        }
        if(checkAdReleased){
            AdConfig.setAdReleasedInSet(context,adPosition);
            return true;
        }

        PlaceholderReporter.report(TAG, "isAdReleased, default");
        // Reached only when no bean lists the position: new users get false, everyone else true.
        return !isNewUser(context);
    }


    /**
     * The release check uses the remapped position (4 becomes 8), but the platform time check gets
     * the caller's original position.
     */
    public static boolean adTimeIsOk(Context context, int position) {
        if(!isAdReleased(context,adaptSplashPositionToAdPosition(position))){
            return false;
        }
        return AdPlatConfig.isTimeOk(context, position);
    }



    /**
     * The first call ever stores the current time as the first-use time and as both splash start
     * times. The user stays new only while the day check against newUserDays + 1 fails and less
     * than newUserDays days of milliseconds have passed. With newUserDays 1, that limit is
     * 86,400,000 ms. Once false, it is written to "is_new_user" and never turns true again. The
     * 24L makes the product a long, so large day counts don't overflow int.
     */
    public static boolean isNewUser(Context context) {
        boolean newUser;
        SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        boolean setNewUser = sp.getBoolean("set_new_user_time", false);
        if (!setNewUser) {
            long time = System.currentTimeMillis();
            sp.edit().putBoolean("set_new_user_time", true).putLong("new_user_first_time", time).putLong("main_splash_start_time", time).putLong("home_splash_start_time", time).apply();
        }
        newUser = sp.getBoolean("is_new_user", true);
        if (newUser) {
            long firstTime = getNewUserFirstTime(context);
            boolean daysElapsed = DayElapsedChecker.isDaysElapsed(firstTime, newUserDays + 1);
            newUser = !daysElapsed && Math.abs(System.currentTimeMillis() - firstTime) < newUserDays * 24L * 60 * 60 * 1000;
            if (!newUser) {
                sp.edit().putBoolean("is_new_user", false).apply();
            }
        }
        return newUser;
    }

    public static void setNewUserDays(int newUserDaysPara) {
        newUserDays = newUserDaysPara;
    }

    /**
     * Writes only when the state is not set yet, so repeated calls do no extra writes.
     */
    public static void setActivatedState(Context context) {
        if (!AdConfig.getActivatedState(context)) {
            AdConfig.setActivatedState(context);
        }
    }

    /**
     * Only a positive value is cached, so while nothing is recorded each call reads the preference
     * again. This lets the value isNewUser writes with apply() be seen on the next read.
     */
    public static long getNewUserFirstTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        if (sNewUserFirstTime > 0) {
            return sNewUserFirstTime;
        }
        sNewUserFirstTime = sp.getLong("new_user_first_time", 0);
        return sNewUserFirstTime;
    }

    public static String getSupportAdPlat() {
        return AdPlatConfig.getSupportPlats();
    }

    public static String getAdSplashActivityClassName(Context context) {
        return SplashActivity.class.getName();
    }

    /**
     * Platforms whose jar still needs an update are skipped; for the rest, the SDK assets are
     * added from the jar file already on disk.
     */
    public static void loadDynamicAssetsWithAd(Context context) {
        int[] adPlats = AvdsFactory.AD_PLAT_ARRAY;
        for (int adPlat : adPlats) {
            String jarName = AvdsFactory.getJarNameWithPlatId(adPlat);
            boolean isToUpdateWithJarName = AdJarVersions.isUpdateNeededByJarName(context,jarName);
            if(isToUpdateWithJarName){
                continue;
            }
            File jarFile = DynamicJarUtils.getJarFile(context, jarName);
            DynamicJarUtils.ensureSdkAssetsAdded(context, jarName, jarFile);
        }
    }

    /**
     * Jar names go into a set first, so platforms that share one jar load it only once.
     */
    public static void loadDynamicJarWithAd(Context context) {
        Set<String> jars = new HashSet<>();
        for (int adPlat : AvdsFactory.AD_PLAT_ARRAY) {
            String jarName = AvdsFactory.getJarNameWithPlatId(adPlat);
            jars.add(jarName);
        }
        for (String jarName : jars) {
            DynamicJarUtils.loadDynamicJar(context, jarName);
        }
    }

    public static String getJarFilePath(Context context, String jarName) {
        return DynamicJarUtils.getJarFile(context, jarName).getAbsolutePath();
    }

    public static boolean isCopyFromAsset() {
        return DynamicJarUtils.assetCopyEnabled;
    }

    /**
     * Acts only when the temporary file exists and its name ends in ".tmp". The path is cut at the
     * first ".tmp", so "/files/ad.jar.tmp" becomes "/files/ad.jar". The stored version is raised
     * only when jarVer is higher, e.g. a stored 5 stays when jarVer is 3.
     */
    public static void downloadAdJarFinish(Context context, String jarName, int jarVer, String tmpJarPath) {
        File tmpFile = new File(tmpJarPath);
        if(tmpFile.exists() && tmpFile.getName().endsWith(".tmp")){
            int index = tmpFile.getAbsolutePath().indexOf(".tmp");
            File targetFile = new File(tmpFile.getAbsolutePath().substring(0, index));
            tmpFile.renameTo(targetFile);

            int originVer = AdJarVersions.getJarVersionByName(context,jarName);
            if(jarVer > originVer){
                AdJarVersions.saveJarVersion(context, jarName, jarVer);
            }
        }
    }

    public static boolean isToUpdateJar(Context context, int platId) {
        return AdJarVersions.isUpdateNeeded(context,platId);
    }

    public static int getAdJarVersion(Context context, String jarName) {
        return AdJarVersions.getJarVersionByName(context, jarName);
    }

    /**
     * Produces one object per platform, such as {"adPlat":1,"jarVer":3}. A platform whose lookup
     * throws is left out, and the others are still included.
     */
    public static String getAdJarVerJson(Context context) {
        JSONArray jsonArr = new JSONArray();
        for (int platId : AvdsFactory.AD_PLAT_ARRAY) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("adPlat", platId);
                obj.put("jarVer", AdJarVersions.getJarVersionByPlatId(context, platId));
                jsonArr.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArr.toString();
    }

    /**
     * The loaded ad passed to the callback is ignored; the callback just runs startMainUiRun if
     * one was given.
     */
    public static void loadSplashAd(Context context, int position, Runnable startMainUiRun) {
        SplashLoadManager.getInstance().loadSplash(context, position, (SplashAvd splashAvd) -> {
            if (startMainUiRun != null) {
                startMainUiRun.run();
            }
        });
    }

    // back = true
    public void mainUiOnResume(Context context) {
        mainUiOnResume(context, true);
    }

    /**
     * When the splash is not loaded, the interstitial is shown right away. Otherwise it is only
     * flagged to show, and mainUiPause clears that flag. onResume is forwarded on every call,
     * whatever the frequency result.
     */
    public void mainUiOnResume(Context context, boolean back) {
        boolean hasStart = SplashManager.getInstance().getLoaded();
        PlaceholderReporter.report(TAG, "mainUiOnResume: splashing=" + hasStart + ", " + insertTimeIsOk + ", " + back);
        if (back && insertTimeIsOk) {
            if (interstitialAdManager != null) {
                if (!hasStart) {
                    interstitialAdManager.showInterstitialAd(context);
                    if (interstitialAdManager.isHasShowAd()) {
                        insertTimeIsOk = false;
                    }
                } else {
                    interstitialAdManager.setShowInterstitialAd(true);
                }
            }
        }
        if (interstitialAdManager != null) {
            interstitialAdManager.onResume();
        }
    }

    /**
     * Dropping the pending-show flag on pause stops an interstitial flagged during a splash from
     * appearing after the user has left.
     */
    public void mainUiPause() {
        if (interstitialAdManager != null && interstitialAdManager.isShowInterstitialAd()) {
            interstitialAdManager.setShowInterstitialAd(false);
        }
        if (interstitialAdManager != null) {
            interstitialAdManager.onPause();
        }
    }

    /**
     * Reports a frequency-check start event, then caches the check. The old manager's ad is closed
     * before the manager is replaced, so an old ad is not left open. Position 1 marks the load as
     * in progress for isInsertAdIsLoading, and position 2 flags the ad to show at the next chance.
     */
    public boolean mainUiOnCreate(Activity activity, int position) {
        BiReporter.getInstance().putString("99_ad_position_new", AdControlManager.instance.getPositionName(position)).putString("99_ad_type_new", "插屏广告").putString("99_ad_pull_status", "频控判断开始").putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动").apply("99_ad_event_show");
        insertTimeIsOk = InterstitialAdManager.getInsertTimeIsOk(activity, position);
        insertAdIsLoading = false;
        if (insertTimeIsOk) {
            if (interstitialAdManager != null) {
                interstitialAdManager.closeAd();
            }
            interstitialAdManager = new InterstitialAdManager();
            if (position == 1) {
                insertAdIsLoading = true;
            }
            interstitialAdManager.initInsertParallel(activity, position);
            if (position == 2) {
                interstitialAdManager.setShowInterstitialAd(true);
            }
        }
        return insertTimeIsOk;
    }

    /**
     * The manager reference is kept after destroy, so later calls still reach the destroyed
     * instance until the next successful mainUiOnCreate.
     */
    public void mainUiDestory() {
        if (interstitialAdManager != null) {
            interstitialAdManager.destroy(1);
        }
        insertAdIsLoading = false;
    }


    /**
     * True only when the parallel strategy holds a best ad and the manager has not shown one yet.
     */
    public boolean insertAdIsLoadSuccess() {
        boolean flag = false;
        if (interstitialAdManager != null) {
            IAdParallelStrategy<InterstitialAvd> strategy = interstitialAdManager.getInsertParallelStrategy();
            if(strategy != null){
                if (strategy.getBestParellelAd() != null && !interstitialAdManager.isHasShowAd()) {
                    flag = true;
                }
            }
        }
        return flag;
    }


    /**
     * True only while the position-1 loading flag is set and the strategy says loading is not
     * over; without a strategy it is false.
     */
    public boolean isInsertAdIsLoading() {
        boolean result = false;
        PlaceholderReporter.report(TAG, "isInsertAdIsLoading: insertAdIsLoading = " + insertAdIsLoading + ", interstitialAdManager = " + interstitialAdManager);
        if (insertAdIsLoading && interstitialAdManager != null) {
            IAdParallelStrategy<InterstitialAvd> mInsertParallelStrategy = interstitialAdManager.getInsertParallelStrategy();
            if (mInsertParallelStrategy != null) {
                boolean loadAdOver = mInsertParallelStrategy.isLoadAdOver();
                result = !loadAdOver;
            }
        }
        PlaceholderReporter.report(TAG, "isInsertAdIsLoading: result = " + result);
        return result;
    }

    /**
     * With no manager the listener is dropped and is not kept for a manager created later.
     */
    public void setOnInsertAdFinishListener(NoOpInsertAdListener listener) {
        if(interstitialAdManager != null){
            interstitialAdManager.setOnInsertAdFinishListener(listener);
        }
    }

    /**
     * Every callback is empty, so a subclass overrides only the events it needs.
     */
    public static class NoOpInsertAdListener implements InterstitialAdManager.onInsertAdListener {

        @Override
        public void onInsertAdFinish() {

        }

        @Override
        public void onPause(Activity context) {

        }

        @Override
        public void onResume(Activity context) {

        }

        @Override
        public void onStop(Activity context, int splashPosition) {

        }

        @Override
        public void onDestory(Activity context) {

        }

        @Override
        public void setInterstitialAdJumpTime() {

        }

        @Override
        public void onAdShow(ParallelAdBean bean, InterstitialAvd insertAvd) {

        }

        @Override
        public void onAdClick(int index, String pos) {

        }

        @Override
        public void onClickToPay() {

        }
    }


    /**
     * The current static value is the default when the preference is absent, and the result is
     * pushed to DataInfo on each call.
     */
    public static boolean isShowToastDebug(Context context) {
        sShowToast = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getBoolean("ad_debug", sShowToast);
        DataInfo.setShowAdDebugInfo(sShowToast);
        return sShowToast;
    }

    /**
     * Flips the switch, stores it, syncs DataInfo and shows a short toast saying on or off.
     */
    public static void setAdShowToastDebug(Context context) {
        sShowToast = !sShowToast;
        context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putBoolean("ad_debug", sShowToast).apply();
        DataInfo.setShowAdDebugInfo(sShowToast);
        Toast.makeText(context, "广告调试开关：" + (sShowToast ? "开" : "关"), Toast.LENGTH_SHORT).show();
    }


    public static boolean hasBestSplashAd(){
        return SplashLoadManager.getInstance().hasApiSplashAd();
    }


    /**
     * The background resource is set to -1 unless isThirdAdSplash is true. A zero-length
     * transition is applied only when the context is an Activity. Any exception from launching is
     * caught and dropped, so the caller gets no signal.
     */
    public static void startAdSplashActivity(Context context, boolean isThirdAdSplash, int backgroundResId, int iconResId, int adPos){
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("position", adPos);
        DataInfo.setBackgroundResId(!isThirdAdSplash ? -1:backgroundResId);
        DataInfo.setIconResId(iconResId);
        try {
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
        }
    }
}
