/*
 * Static front end for analytics events. Each report method takes a caller's string map, fills in
 * shared defaults, and passes the event name with the map, wrapped as a JSONObject, to
 * Reporter.report. Three pieces of process-wide static state are read while each event is built:
 * the current page, the exposure area and a count of game-detail entries. Because of that,
 * setCurrentPage and setExposeArea must run before the reports they should tag. The maps are
 * modified in place, so callers see the added keys afterwards.
 */
package com.galtenor.kxqp.statistics;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.statistics.item.ItemInfo;
import com.zero.support.reporter.Reporter;

import app.stats3.BiLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class BiAction implements BiConstant {
    private static final String TAG = "BiAction";
    /**
     * Boxed constant fixed at false, so every debug log in this class, and the logger and callback
     * in BiLoader that check it, stay silent.
     */
    public static final Boolean DEBUG = false;

    private static BiAction instance;
    private static Context mContext;
    /**
     * Starts empty, so events sent before any setCurrentPage call carry an empty current_page
     * value rather than no key.
     */
    private static String currentPage = "";
    private static String exposeArea = "";
    /**
     * Counts enterGameDetail calls since the process started; nothing here resets or persists it.
     */
    private static int enterGameDetailTimes = 0;

    private BiAction(Context context) {
        mContext = context;
    }

    /**
     * Lazy singleton: the context from the first call is kept in mContext, and later context
     * arguments are ignored.
     */
    public static BiAction getInstance(Context context) {
        if (instance == null) {
            instance = new BiAction(context);
        }
        return instance;
    }

    public static void setCurrentPage(String page) {
        currentPage = page;
        if(DEBUG) {
            Log.d(TAG, "setCurrentPage: " + currentPage);
        }
    }

    public static String getCurrentPage() {
        return currentPage;
    }

    /**
     * Increments before publishing, so the first call sends "1" and the second "2". The count
     * travels as a public preset parameter, not inside an event map.
     */
    public static void enterGameDetail() {
        enterGameDetailTimes++;
        BiLoader.setPublicPresetParam(PublicEventParams.enter_game_page, "" + enterGameDetailTimes);
    }


    public static String getExposeArea() {
        return exposeArea;
    }

    public static void setExposeArea(String mExposeArea) {
        exposeArea = mExposeArea;
        if(DEBUG) {
            Log.d(TAG, "setExposeArea: " + exposeArea);
        }
    }

    /**
     * Mutates params in place and never overwrites caller values. current_page is added only when
     * absent. An __items JSON naming the game is built only when game_packagename is present and
     * __items is absent. Example: {game_packagename=a.b} with current page P becomes
     * {game_packagename=a.b, current_page=P, __items=ItemInfo JSON with game a.b}. A null map
     * throws NullPointerException at containsKey.
     */
    public static void setDefaultReportParams(HashMap<String, String> params) {
        if(!params.containsKey(ReportKey.current_page)) {
            params.put(ReportKey.current_page, currentPage);
        }
        if(params.containsKey(ReportKey.game_packagename)) {
            if(!params.containsKey(ReportKey.items)) {
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.set__items(Item.GAME, params.get(ReportKey.game_packagename));
                params.put(ReportKey.items, itemInfo.getJsonString());
            }
        }
    }

    public static void reportClickBlueBtn(HashMap<String, String> params) {
        setDefaultReportParams(params);
        // Unlike the content events, this always replaces any caller-supplied expose_banner_area
        // with the stored area.
        params.put(ReportKey.expose_banner_area, exposeArea);
        Reporter.report(ReportEvent.click_blue_button, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportClickBlueBtn: " + params);
        }
    }

    public static void reportLoadEvent(HashMap<String, String> params) {
        setDefaultReportParams(params);
        // Same unconditional overwrite of expose_banner_area as reportClickBlueBtn.
        params.put(ReportKey.expose_banner_area, exposeArea);
        Reporter.report(ReportEvent.load_event, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportLoadEvent: " + params);
        }
    }

    public static void reportThirdPartyLoad(HashMap<String, String> params) {
        setDefaultReportParams(params);
        Reporter.report(ReportEvent.third_party_load, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportThirdPartyLoad: " + params);
        }
    }

    public static void reportStartGame(HashMap<String, String> params) {
        // When both the game and node keys exist, __items is rebuilt with both entries, replacing
        // any items the caller passed. This runs before setDefaultReportParams, so that method
        // finds __items present and leaves it alone. With only game_packagename, the defaults step
        // produces a game-only __items instead; with neither key, no __items is added.
        if(params.containsKey(ReportKey.game_packagename) && params.containsKey(ReportKey.node_IP)) {
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.set__items(Item.GAME, params.get(ReportKey.game_packagename));
            itemInfo.set__items(Item.NODE, params.get(ReportKey.node_IP));
            params.put(ReportKey.items, itemInfo.getJsonString());
        }
        setDefaultReportParams(params);
        Reporter.report(ReportEvent.start_game, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportStartGame: " + params);
        }
    }

    public static void reportContentExposure(HashMap<String, String> params) {
        setDefaultReportParams(params);
        // Here a caller value wins; the stored exposure area is only a fallback.
        if(!params.containsKey(ReportKey.expose_banner_area)) {
            params.put(ReportKey.expose_banner_area, exposeArea);
        }
        Reporter.report(ReportEvent.content_exposure, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportContentExposure: " + params);
        }
    }

    public static void reportContentClick(HashMap<String, String> params) {
        setDefaultReportParams(params);
        // Same fallback rule for expose_banner_area as reportContentExposure.
        if(!params.containsKey(ReportKey.expose_banner_area)) {
            params.put(ReportKey.expose_banner_area, exposeArea);
        }
        Reporter.report(ReportEvent.content_click, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportContentClick: " + params);
        }
    }

    public static void reportPageView(HashMap<String, String> params) {
        setDefaultReportParams(params);
        // This and the remaining report methods differ only in the event name: apply defaults,
        // report, then log when DEBUG is on.
        Reporter.report(ReportEvent.page_view, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportPageView: " + params);
        }
    }

    public static void reportClickEvent(HashMap<String, String> params) {
        setDefaultReportParams(params);
        Reporter.report(ReportEvent.click_event, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportClickEvent: " + params);
        }
    }

    public static void reportPageOpen(HashMap<String, String> params) {
        setDefaultReportParams(params);
        Reporter.report(ReportEvent.page_open, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportPageOpen: " + params);
        }
    }

    public static void reportDialogShow(HashMap<String, String> params) {
        setDefaultReportParams(params);
        Reporter.report(ReportEvent.dialog_show, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportDialogShow: " + params);
        }
    }

    public static void reportSearch(HashMap<String, String> params) {
        setDefaultReportParams(params);
        Reporter.report(ReportEvent.search, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportSearch: " + params);
        }
    }

    public static void reportCallbackClick(HashMap<String, String> params) {
        setDefaultReportParams(params);
        Reporter.report(ReportEvent.callback_click, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportCallbackClick: " + params);
        }
    }

    public static void reportFeedbackApp(HashMap<String, String> params) {
        setDefaultReportParams(params);
        Reporter.report(ReportEvent.feedback_app, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportFeedbackApp: " + params);
        }
    }

    public static void reportCrash(HashMap<String, String> params) {
        setDefaultReportParams(params);
        Reporter.report(ReportEvent.crash, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportCrash: " + params);
        }
    }

    public static void reportPurchase(HashMap<String, String> params) {
        setDefaultReportParams(params);
        // Purchase details such as payment_method or commodity_name come only from the caller's
        // map; the defaults add just current_page and __items.
        Reporter.report(ReportEvent.purchase, new JSONObject(params));
        if (DEBUG) {
            Log.d(TAG, "reportPurchase: " + params);
        }
    }

}
