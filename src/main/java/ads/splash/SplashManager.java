/*
 * Turns splash-ad callbacks into analytics events for each ad position. handleSplashStatistic
 * reads the platform, id, tag, price and pull-mode fields from the callback map and branches on
 * the action code to send the matching BiReporter event. It then writes a StatisticsBuilder record
 * and passes the action to AdBiManager. Per-position maps kept across calls stop repeat fill and
 * exposure reports, cap clicks at one, and carry the unique id made at show time into later
 * records; resetAdClickStatisticCount clears them between displays. A two-second timer started
 * after a show reports a failure if no exposure callback arrives.
 */
package ads.splash;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import adutil.DeeplinkOpener;
import ad.version.JsonBuilder;

import ads.AdControlManager;
import ads.report.BiReporter;

import app.info.DeviceInfo;

import com.galtenor.kxqp.avds.AdStatisticUtil;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.bi.AdBiInfo;
import com.galtenor.kxqp.avds.bi.AdBiManager;
import com.galtenor.kxqp.avds.config.AdReportBiBaseBean;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.staticslio.use.StatisticsBuilder;
import com.galtenor.kxqp.swipe.LifeCycleUtil;

import java.util.HashMap;
import java.util.Map;

import log.LogUtil;

public class SplashManager {
    /**
     * Static launch counter that addLaunchCount stops at 2; values 0 and 1 make isCodeLaunch true
     * (cold start), and 2 makes it false (hot start).
     */
    public static int launchCount = 0;
    /**
     * Shared instance, created on first use by getInstance.
     */
    public static SplashManager instance;

    public final int splashType = 1;
    /**
     * Click reports sent per position; once the count reaches 1, handleSplashStatistic returns
     * early for further clicks until resetAdClickStatisticCount removes the entry.
     */
    public Map<Integer, Integer> clickCounts = new HashMap<>();
    /**
     * Whether the fill ("请求成功") event was already sent for a position; set on the first success
     * and cleared by reset.
     */
    public Map<Integer, Boolean> pullReported = new HashMap<>();
    /**
     * Whether the platform exposure callback was reported for a position; set on the first
     * ACTION_AD_EXPOSURE and read by the show-fail timer to decide whether to report a failure.
     */
    public Map<Integer, Boolean> showCallbackDone = new HashMap<>();
    /**
     * Unique id made when a position shows, then attached to later click, exposure, self-render
     * exposure and buildBaseBuilder reports for that position; it reads as null there if no show
     * happened since the last reset.
     */
    public Map<Integer, String> uniqueIds = new HashMap<>();
    /**
     * At most one pending show-fail timer per position; a new show cancels and replaces the
     * previous one.
     */
    public Map<Integer, CountDownTimer> showFailTimers = new HashMap<>();
    /**
     * Only read and written through getLoaded and setLoaded in this class.
     */
    public boolean loaded = false;

    /**
     * 启动计数，最多累计到2
     */
    public static void addLaunchCount() {
        // Counts 0→1 and 1→2, and then stays at 2, so the counter never grows without bound and
        // isCodeLaunch turns false for good after the second call.
        if (launchCount <= 1) {
            launchCount++;
        }
    }

    /**
     * Lazy creation with double-checked locking; once the instance exists, the outer check skips
     * the lock.
     */
    public static SplashManager getInstance() {
        if (instance == null) {
            synchronized (SplashManager.class) {
                if (instance == null) {
                    instance = new SplashManager();
                }
            }
        }

        return instance;
    }

    public static boolean isCodeLaunch() {
        // True while addLaunchCount has run at most once; reports use it to choose the 冷启动 (cold)
        // or 热启动 (hot) start mode.
        boolean isCodeLaunch = launchCount <= 1;
        LogUtil.d("SplashManager", "isCodeLaunch: " + isCodeLaunch);
        return isCodeLaunch;
    }

    /**
     * Checks 2000 ms after a show whether the exposure callback arrived. If showCallbackDone is
     * still unset for the position, onFinish reuses the reporter built for the show, overrides its
     * pull status and sends a failure under 99_ad_event_show. The caller posts this through
     * ThreadPool.mainThread, because CountDownTimer schedules through a Handler on the thread that
     * creates it.
     */
    private void startShowFailTimer(final int position, final BiReporter reporter) {
        // Cancelling the older timer means only the newest show for the position can trigger a
        // failure report.
        if (showFailTimers.get(position) != null) {
            showFailTimers.get(position).cancel();
        }

        // Runs 2000 ms with 1000 ms ticks; the ticks do nothing, and only onFinish matters.
        showFailTimers.put(position, new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                boolean showCallbackResult = false;
                // A missing key means no exposure was recorded, so it counts as false.
                if (showCallbackDone.containsKey(position)) {
                    showCallbackResult = showCallbackDone.get(position);
                }
                if (!showCallbackResult) {
                    // Sent only when the exposure branch did not mark this position within the two
                    // seconds; that branch also cancels the timer, so this usually fires only when
                    // the callback is truly missing.
                    reporter.putString("99_ad_pull_status", "广告平台展示回调失败").report("99_ad_event_show");
                }
            }
        });
        showFailTimers.get(position).start();
    }

    /**
     * Builds the shared fields for button reports from a bean. The price is parsed only when
     * priceObj is all digits: "150" gives 150, while "" or "1.5" leave it at 0. The unique id is
     * looked up by the bean's splash position, so it is null unless a show was recorded for that
     * position since the last reset.
     */
    public final BiReporter buildBaseBuilder(AdReportBiBaseBean data) {
        int price = 0;
        int adPlat = data.getAdPlat();
        if (!TextUtils.isEmpty(data.getPriceObj()) && TextUtils.isDigitsOnly(data.getPriceObj())) {
            price = Integer.parseInt(data.getPriceObj());
        }

        // The ad type is always the name for code 4, and the start mode follows isCodeLaunch at
        // the moment of the call.
        return BiReporter.getInstance()
                .putString("99_ad_position_new", AdControlManager.INSTANCE.getPositionName(data.getSplashPosition()))
                .putString("99_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                .putString("99_ad_start_mode", isCodeLaunch() ? "冷启动" : "热启动")
                .putString("99_ad_unique_id", uniqueIds.get(data.getSplashPosition()))
                .putInt("99_ad_plat", adPlat)
                .putString("99_ad_id", data.getAdId())
                .putInt("99_ad_price", price)
                .putString("99_tag", data.getAdTag());
    }

    /**
     * @param realTime 是否实时上报
     */
    public void handleSplashStatistic(Context context, int action, Map<String, Object> values, int position, boolean realTime) {
        LogUtil.d("SplashManager", "handleSplashStatistic: " + action + ", " + values + ", " + position);
        // A null map logs an error and returns before any record is sent, including the
        // StatisticsBuilder and AdBiManager ones.
        if (values == null) {
            Log.e("SplashManager", "handleSplashStatistic: map is null");
            return;
        }
        // adPlat must be present and numeric text; String.valueOf(null) gives "null", which
        // Integer.parseInt rejects with NumberFormatException.
        int adPlat = Integer.parseInt(String.valueOf(values.get("adPlat")));
        String adId = String.valueOf(values.get("adId"));
        // When "adId" is absent, String.valueOf returns the text "null", which is not empty, so
        // the null check on the raw value is what triggers the fallback to "ad_id".
        if (TextUtils.isEmpty(adId) || values.get("adId") == null) {
            adId = String.valueOf(values.get("ad_id"));
        }

        // A missing tag becomes the text "null", while a missing entry_name becomes an empty
        // string.
        String tag = String.valueOf(values.get("tag"));
        Object entryNameObj = values.get("entry_name");
        String entryName = entryNameObj == null ? "" : String.valueOf(entryNameObj);
        int price = 0;
        // A price is worked out only for show, fill, exposure, self-render exposure and click;
        // every other action reports price 0.
        if ((action == AvdSplashCallBackImp.ACTION_AD_SHOW ||
                action == AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS ||
                action == AvdSplashCallBackImp.ACTION_AD_EXPOSURE ||
                action == AvdSplashCallBackImp.ACTION_FEED_AD_EXPOSURE ||
                action == AvdSplashCallBackImp.ACTION_AD_CLICK)) {
            String priceObj = String.valueOf(values.get("price"));
            String pricePObj = String.valueOf(values.get("price_param"));
            String winPriceObj = String.valueOf(values.get("win_price"));
            // Order of precedence: a digits-only win_price replaces price, then any price other
            // than "null" replaces price_param, and the winner must be all digits. Examples:
            // win_price absent and price "120" gives 120; price absent and price_param "80" gives
            // 80; price "12.5" replaces price_param, fails the digit check, and gives 0.
            if (!TextUtils.isEmpty(winPriceObj) && TextUtils.isDigitsOnly(winPriceObj)) {
                priceObj = winPriceObj;
            }
            if (!TextUtils.isEmpty(priceObj) && !priceObj.equalsIgnoreCase("null")) {
                pricePObj = priceObj;
            }
            if (!TextUtils.isEmpty(pricePObj) && TextUtils.isDigitsOnly(pricePObj)) {
                price = Integer.parseInt(pricePObj);
            }
        }

        // Stays null when the key is missing; a key that is present with a null value becomes the
        // text "null".
        String llsid = null;
        if (values.containsKey("llsid")) {
            llsid = String.valueOf(values.get("llsid"));
        }
        LogUtil.d("SplashManager", "handleSplashStatistic: llsid = " + llsid);

        String realTimePullReason = null;
        // With no flag the event counts as a real-time pull with no reason. The value must be a
        // Boolean: any other type throws ClassCastException, and null throws on unboxing. The
        // reason is kept only when the flag is true.
        boolean isRealTimePull = true;
        if (values.containsKey("is_real_pull")) {
            isRealTimePull = (boolean) values.get("is_real_pull");
            if (isRealTimePull) {
                if (values.containsKey("real_pull_reason")) {
                    realTimePullReason = String.valueOf(values.get("real_pull_reason"));
                }
            }
        }

        // JSON summary for the StatisticsBuilder record; the fill and show branches may add
        // bidding_price or win_price before it is serialised below.
        JsonBuilder jsonBuilder = JsonBuilder.create().reset()
                .putObject("adType", position)
                .putObject("adPlat", adPlat)
                .putString("adId", adId)
                .putObject("action", action)
                .putString("tag", tag)
                .putString("ty", AdControlManager.INSTANCE.getStrategyType("splash_" + position));

        String uniqueId = null;
        String actionStr;
        String errorMsg = null;
        switch (action) {
            case AvdSplashCallBackImp.ACTION_REQUEST_AD:
                actionStr = "请求";
                break;
            case AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD:
                actionStr = "请求失败";
                errorMsg = String.valueOf(values.get("errorMsg"));
                break;
            case AvdSplashCallBackImp.ACTION_REQUEST_AD_OUT_TIME:
                actionStr = "请求超时";
                break;
            case AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS:
                // The fill event goes out once per position until reset; later successes skip it
                // but still reach the JSON and statistics steps. Its strategy type uses the key
                // "splash" without the position.
                if (!pullReported.containsKey(position) || !pullReported.get(position)) {
                    pullReported.put(position, true);
                    BiReporter.getInstance()
                            .putString("99_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                            .putString("99_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                            .putString("99_entry_name", entryName)
                            .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                            .putString("99_ad_pull_status", "广告平台填充")
                            .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                            .putInt("99_ad_plat", adPlat)
                            .putString("99_ad_id", adId)
                            .putString("99_tag", tag)
                            .putString("99_llsid", llsid)
                            .putString("99_strategy_type", AdControlManager.INSTANCE.getStrategyType("splash"))
                            .report("99_ad_event_show");
                }
                actionStr = "请求成功";
                Object bidding_price = values.get("price");
                Object priceParam = values.get("price_param");
                // bidding_price is added only when AdControlManager.parseInt gives -1 for
                // price_param and the parsed price is 0 or more.
                if (AdControlManager.INSTANCE.parseInt(priceParam) == -1) {
                    int biddingPrice = AdControlManager.INSTANCE.parseInt(bidding_price);
                    if (biddingPrice >= 0) {
                        jsonBuilder.putObject("bidding_price", biddingPrice);
                    }
                }
                break;
            case AvdSplashCallBackImp.ACTION_AD_SHOW:
                if (values.containsKey("win_price")) {
                    // A win_price that is present must be an Integer; any other type throws
                    // ClassCastException here.
                    jsonBuilder.putObject("win_price", (Integer) values.get("win_price"));
                }
                actionStr = "展示";
                // A fresh id for every show, built from the device id and the current
                // milliseconds; stored so that later events for this position can quote it.
                uniqueId = DeviceInfo.getDeviceId(context) + "_" + System.currentTimeMillis();
                uniqueIds.put(position, uniqueId);
                BiReporter builder = BiReporter.getInstance()
                        .putString("99_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                        .putString("99_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                        .putString("99_ad_start_mode", isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("99_ad_pull_status", "广告jar展示回调")
                        .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("99_ad_pull_mode", isRealTimePull ? "实时拉取" : "预拉取")
                        .putString("99_ad_real_time_pull_reason", isRealTimePull ? realTimePullReason : null)
                        .putString("99_ad_unique_id", uniqueId)
                        .putString("99_entry_name", entryName)
                        .putInt("99_ad_plat", adPlat)
                        .putString("99_ad_id", adId)
                        .putString("99_tag", tag)
                        .putInt("99_ad_price", price)
                        .putString("99_llsid", llsid)
                        .putString("99_strategy_type", AdControlManager.INSTANCE.getStrategyType("splash_" + position))
                        .putLong("99_ad_diff_load_time", AdStatisticUtil.INSTANCE.getSplashDiffLoadTime());

                // Material type and package name are attached only for platforms at or above
                // AvdsFactory.S2S_LIMIT, and each only when its raw value is non-null (the package
                // name must also be non-empty).
                if (adPlat >= AvdsFactory.S2S_LIMIT) {
                    String materialType = String.valueOf(values.get("material_type"));
                    String pkgName = String.valueOf(values.get("pkgName"));
                    if (null != values.get("material_type")) {
                        builder.putString("99_ad_material_type", materialType);
                    }
                    if (null != values.get("pkgName") && !TextUtils.isEmpty(pkgName)) {
                        builder.putString("99_ad_pkgname", pkgName);
                    }
                }
                builder.report("99_ad_event_show");

                // The fail timer runs only for adPlat below 1000, so other platforms never get the
                // timed failure report.
                if (adPlat < 1000) {
                    // 超时未收到平台展示回调时补报失败
                    ThreadPool.mainThread(() -> startShowFailTimer(position, builder));
                }
                break;
            case AvdSplashCallBackImp.ACTION_AD_CLICK:
                actionStr = "点击";
                // A missing or null count counts as 0. The first click passes; later ones return
                // before any report, so they also skip the StatisticsBuilder and AdBiManager
                // records.
                Integer adClickStatisticCount = 0;
                if (clickCounts.containsKey(position)) {
                    adClickStatisticCount = clickCounts.get(position);
                }
                if ((adClickStatisticCount == null ? 0 : adClickStatisticCount) >= 1) {
                    return;
                }
                // After the guard the count is absent or 0, so this branch always leaves the count
                // at 1.
                if (clickCounts.containsKey(position)) {
                    clickCounts.put(position, clickCounts.get(position).intValue() + 1);
                } else {
                    clickCounts.put(position, 1);
                }

                BiReporter clickBuilder = BiReporter.getInstance()
                        .putString("99_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                        .putString("99_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                        .putString("99_ad_start_mode", isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("99_ad_pull_mode", isRealTimePull ? "实时拉取" : "预拉取")
                        .putString("99_ad_real_time_pull_reason", isRealTimePull ? realTimePullReason : null)
                        .putString("99_ad_unique_id", uniqueIds.get(position))
                        .putString("99_pull_status", "广告素材点击")
                        .putString("99_entry_name", entryName)
                        .putInt("99_ad_plat", adPlat)
                        .putString("99_ad_id", adId)
                        .putInt("99_ad_price", price)
                        .putString("99_tag", tag)
                        .putString("99_llsid", llsid)
                        .putString("99_strategy_type", AdControlManager.INSTANCE.getStrategyType("splash_" + position));

                if (adPlat >= AvdsFactory.S2S_LIMIT) {
                    Object materialType = values.get("material_type");
                    if (null != materialType) {
                        clickBuilder.putString("99_ad_material_type", String.valueOf(materialType));
                    }

                    Object pkgNameObj = values.get("pkgName");
                    if (null != pkgNameObj) {
                        String pkgName = String.valueOf(pkgNameObj);
                        if (!TextUtils.isEmpty(pkgName)) {
                            clickBuilder.putString("99_ad_pkgname", String.valueOf(pkgName));
                        }
                    }

                    Object hasDeeplinkClick = values.get("has_deeplink_click");
                    Object loadDeeplinkClick = values.get("load_deeplink_click");
                    if (null != hasDeeplinkClick) {
                        // has_deeplink_click and load_deeplink_click must be integer text when
                        // present, or parseInt throws NumberFormatException.
                        clickBuilder.putInt("99_is_deeplink", Integer.parseInt(hasDeeplinkClick.toString()));
                    }
                    if (null != loadDeeplinkClick) {
                        clickBuilder.putInt("99_load_deeplink", Integer.parseInt(loadDeeplinkClick.toString()));
                    }

                    Object deeplink = values.get("deeplink_pre");
                    if (null != deeplink) {
                        clickBuilder.putString("99_deeplink_pre", deeplink.toString());
                    }
                    // Effectively final copy, so the anonymous listener can capture it.
                    BiReporter finalClickBuilder = clickBuilder;
                    // context must be an Activity here, or the cast throws ClassCastException. The
                    // listener sends extra click reports on the same builder when an activity
                    // pauses (deeplink left the app) and when it stops (fully covered). Each of
                    // these overwrites 99_pull_status before reporting.
                    DeeplinkOpener.INSTANCE.open(((Activity) context), values, null, new LifeCycleUtil.ActivityCycleListener() {
                        @Override
                        public void onActivityCreated(Activity activity) {
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            finalClickBuilder.putString("99_pull_status", "deeplink离开app").report("99_ad_event_click");
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            finalClickBuilder.putString("99_pull_status", "deeplink离开app完全遮盖").report("99_ad_event_click");
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                        }
                    });
                }
                // The immediate click report is sent whether or not a deeplink listener fires
                // later.
                clickBuilder.report("99_ad_event_click");
                break;
            case AvdSplashCallBackImp.ACTION_AD_EXPOSURE:
                // On the first exposure for a position, the pending fail timer is cancelled before
                // the flag is set, so no failure is reported. Repeat exposures log and return
                // early, so they skip the StatisticsBuilder and AdBiManager records.
                if (!showCallbackDone.containsKey(position) || !showCallbackDone.get(position)) {
                    if (showFailTimers.get(position) != null) {
                        showFailTimers.get(position).cancel();
                    }
                    showCallbackDone.put(position, true);
                    BiReporter.getInstance()
                            .putString("99_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                            .putString("99_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                            .putString("99_ad_start_mode", isCodeLaunch() ? "冷启动" : "热启动")
                            .putString("99_ad_pull_status", "广告平台展示回调")
                            .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                            .putString("99_ad_pull_mode", isRealTimePull ? "实时拉取" : "预拉取")
                            .putString("99_ad_real_time_pull_reason", isRealTimePull ? realTimePullReason : null)
                            .putString("99_ad_unique_id", uniqueIds.get(position))
                            .putString("99_entry_name", entryName)
                            .putInt("99_ad_plat", adPlat)
                            .putString("99_ad_id", adId)
                            .putInt("99_ad_price", price)
                            .putString("99_tag", tag)
                            .putString("99_llsid", llsid)
                            .putString("99_strategy_type", AdControlManager.INSTANCE.getStrategyType("splash_" + position))
                            .report("99_ad_event_show");
                } else {
                    Log.e("SplashManager", "handleSplashStatistic: 广告平台展示回调 已经执行过了 " + adId + ", " + adPlat);
                    return;
                }

                actionStr = "曝光";
                break;
            case AvdSplashCallBackImp.ACTION_FEED_AD_EXPOSURE:
                actionStr = "自渲染曝光";
                // Self-render exposure has no flag for repeats, so every callback is reported.
                BiReporter.getInstance()
                        .putString("99_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                        .putString("99_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                        .putString("99_ad_start_mode", isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("99_ad_pull_status", "广告自渲染曝光")
                        .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("99_ad_unique_id", uniqueIds.get(position))
                        .putString("99_entry_name", entryName)
                        .putInt("99_ad_plat", adPlat)
                        .putString("99_ad_id", adId)
                        .putInt("99_ad_price", price)
                        .putString("99_tag", tag)
                        .putString("99_strategy_type", AdControlManager.INSTANCE.getStrategyType("splash_" + position))
                        .report("99_ad_event_show");
                break;
            default:
                // Unknown actions still fall through: the description becomes "开屏广告-null", and the
                // records are still sent.
                actionStr = null;
                break;
        }

        // Serialised only after the switch, so the fields a branch added are included.
        String param = jsonBuilder.toJsonString();
        LogUtil.d("SplashManager", "handleSplashStatistic: " + param + ", " + actionStr);
        //上报bi
        StatisticsBuilder statisticsBuilder = StatisticsBuilder.getInstance().builder()
                .setDescription("开屏广告-" + actionStr)
                .setPriKey1(34000)
                .setStringKey1(param);

        // positionStr is used only in the debug log below; positions outside 1 to 4 log an empty
        // name.
        String positionStr = "";
        switch (position) {
            case 1:
                positionStr = "主界面";
                break;
            case 2:
                positionStr = "加速页面banner";
                break;
            case 3:
                positionStr = "快捷方式";
                break;
            case 4:
                positionStr = "HOME";
                break;
            default:
                break;

        }

        // errorMsg is set only on request failure; a missing errorMsg key there yields the text
        // "null", which still counts as an error.
        boolean hasError = !TextUtils.isEmpty(errorMsg);
        LogUtil.d("SplashManager", "handleSplashStatistic: \t" + adPlat + ", \t"
                + adId + ", \t\t"
                + action + ":"
                + actionStr
                + (hasError ? ", \t\terrorMsg:" + errorMsg : "")
                + ", \t\t"
                + position + ":"
                + positionStr
                + ", \t\t"
                + (realTime ? "实时" : "非实时"));
        // realTime chooses buildImmediate or build; both receive the application context, not the
        // caller's context.
        if (statisticsBuilder != null) {
            if (realTime) {
                statisticsBuilder.buildImmediate(context.getApplicationContext());
            } else {
                statisticsBuilder.build(context.getApplicationContext());
            }
        }
        // Every action that reaches this point, unknown codes included, is passed on with the raw
        // map and the fixed type 1.
        AdBiInfo adBiInfo = new AdBiInfo(
                1,
                action, values, position);
        AdBiManager.getInstance().onAdAction(adBiInfo);
    }

    public boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * A null bean is ignored; status fills 99_pull_status on top of the buildBaseBuilder fields.
     */
    public void reportAdClick(AdReportBiBaseBean data, String status) {
        if (data == null) {
            return;
        }
        BiReporter builder = buildBaseBuilder(data);
        builder.putString("99_pull_status", status);
        builder.report("99_ad_event_click");
    }

    /**
     * Only the two named events are reported; any other event name returns without sending. A show
     * also carries the splash load-time difference.
     */
    public void reportAdEvent(AdReportBiBaseBean data, String event) {
        if (data == null) {
            return;
        }
        BiReporter builder = buildBaseBuilder(data);
        switch (event) {
            case "99_ad_event_show":
                builder.putString("99_ad_pull_status", "去广告按钮曝光")
                        .putLong("99_ad_diff_load_time", AdStatisticUtil.INSTANCE.getSplashDiffLoadTime());
                break;
            case "99_ad_event_click":
                builder.putString("99_pull_status", "会员去广告按钮点击");
                break;
            default:
                return;
        }
        builder.report(event);
    }

    /**
     * 清除指定位置的统计状态
     */
    public void resetAdClickStatisticCount(int position) {
        // Clears the click cap, fill flag, exposure flag and unique id so the next display reports
        // from scratch. showFailTimers is left as is: a timer still pending sees no exposure flag
        // when it finishes and sends the failure report.
        if (clickCounts.containsKey(position)) {
            clickCounts.remove(position);
        }

        if (pullReported.containsKey(position)) {
            pullReported.remove(position);
        }

        if (showCallbackDone.containsKey(position)) {
            showCallbackDone.remove(position);
        }

        if (uniqueIds.containsKey(position)) {
            uniqueIds.remove(position);
        }
    }
}
