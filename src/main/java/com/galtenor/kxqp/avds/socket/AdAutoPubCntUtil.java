/*
 * Reads settings from one JSON string kept in the ad_client_config preferences and turns them into
 * typed values with fallbacks: a pull timeout, an upload detail limit, the socket server address,
 * a list of blocked sub-channels and a banner switch. Each getter re-reads and re-parses the
 * stored string on every call and keeps no state. Integer options sit under intConf and string
 * options under strConf. Any parse failure or missing object is caught, and the method's default
 * is returned. canReadAppList checks the blocked list against the app's own sub-channel from
 * ApkInfo.
 */
package com.galtenor.kxqp.avds.socket;

import com.android.admodule.prefs.PreferenceHelper;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.info.ApkInfo;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAutoPubCntUtil {
    public static final String TAG = "AdAutoPubCntUtil";
    /**
     * Returns intConf.tcp_adpull_timeout when it is above 0, else 7000; a stored 0, a negative
     * value or a missing key (optInt gives 0) all yield 7000. A missing intConf makes the optInt
     * call throw NullPointerException, which the general catch absorbs, so the default is kept.
     */
    public static int getAdPullOutTime(Context context) {
        String price = PreferenceHelper.getString(context, "ad_client_config", "ad_client_config","");
        int default_value = 7000;
        if (price != null && !price.isEmpty()) {
            try {
                JSONObject itemObj = new JSONObject(price);
                JSONObject intConf = itemObj.optJSONObject("intConf");
                int tcp_adpull_timeout = intConf.optInt("tcp_adpull_timeout");
                Log.d(TAG, "getAdPullOutTime: " + tcp_adpull_timeout);
                if (tcp_adpull_timeout > 0) {
                    default_value = tcp_adpull_timeout;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return default_value;
    }

    /**
     * Same pattern for intConf.up_max_detail with default 1: only positive values override it, and
     * a missing intConf or bad JSON keeps 1.
     */
    public static int getAdUp_max_detail(Context context) {
        String price = PreferenceHelper.getString(context, "ad_client_config", "ad_client_config", "");
        int default_value = 1;
        if (price != null && !price.isEmpty()) {
            try {
                JSONObject itemObj = new JSONObject(price);
                JSONObject intConf = itemObj.optJSONObject("intConf");
                int up_max_detail = intConf.optInt("up_max_detail");
                Log.d(TAG, "getAdUp_max_detail: " + up_max_detail);
                if (up_max_detail > 0) {
                    default_value = up_max_detail;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return default_value;
    }

    /**
     * 获取socket服务端地址
     */
    public static String getServerSocketAddress(Context context) {
        // Reads tcp_server_v2 when AdSocketClient.supportIpv6() is true, else tcp_server. An empty
        // or missing value, an unreadable config or a missing strConf all lead to null, so callers
        // must handle null.
        String address = null;
        String price = PreferenceHelper.getString(context, "ad_client_config", "ad_client_config", "");
        if (price != null && !price.isEmpty()) {
            try {
                JSONObject itemObj = new JSONObject(price);
                JSONObject strConf = itemObj.optJSONObject("strConf");
                String key = AdSocketClient.supportIpv6() ? "tcp_server_v2": "tcp_server";
                address = strConf.optString(key);
                Logger.d(TAG, "getServerSocketAddress: " + address);
                if (!TextUtils.isEmpty(address)) {
                    return address;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses strConf.99_jrtt_app_list_forbid as comma-separated integers. Entries that fail
     * Integer.parseInt are skipped one by one, so "3,x,5" gives [3, 5] and " 4" with a leading
     * space is dropped. Returns an empty list, not null, when nothing is configured or parsing
     * fails.
     */
    public static List<Integer> getForBidAppListSubChannel(Context context) {
        List<Integer> list = new ArrayList<>();
        String price = PreferenceHelper.getString(context, "ad_client_config", "ad_client_config", "");
        if (price != null && !price.isEmpty()) {
            try {
                JSONObject itemObj = new JSONObject(price);
                JSONObject strConf = itemObj.optJSONObject("strConf");
                String id_list_str = strConf.optString("99_jrtt_app_list_forbid");
                Logger.d(TAG, "getForBidAppListSubChannel: " + id_list_str + ", " + strConf);
                if (!TextUtils.isEmpty(id_list_str)) {
                    String[] split = id_list_str.split(",");
                    if (split != null && split.length > 0) {
                        for (String s : split) {
                            try {
                                list.add(Integer.parseInt(s));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d(TAG, "getForBidAppListSubChannel: " + list);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Defaults to true: false is returned only when the config parses, intConf exists and
     * mainBannerSwitch differs from 1. A parsed config without the key counts as 0 and so turns
     * the banner off, while a missing or unreadable config leaves it on.
     */
    public static boolean checkMainBannerSwitch(Context context) {
        String price = PreferenceHelper.getString(context, "ad_client_config", "ad_client_config", "");
        if (price != null && !price.isEmpty()) {
            try {
                JSONObject itemObj = new JSONObject(price);
                JSONObject intConf = itemObj.optJSONObject("intConf");
                int mainBanner = intConf.optInt("mainBannerSwitch");
                Log.d(TAG, "mainBannerSwitch: " + mainBanner );
                if (mainBanner != 1) {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Re-reads the config through getForBidAppListSubChannel each call; the int sub-channel is
     * boxed for contains, so a sub-channel of 5 is blocked when the list holds 5.
     */
    public static boolean canReadAppList(Context mContext) {
        int subChannel = ApkInfo.readSubChannel(mContext);
        List<Integer> forBidAppListSubChannel = getForBidAppListSubChannel(mContext);
        if (forBidAppListSubChannel != null && forBidAppListSubChannel.contains(subChannel)) {
            return false;
        }
        return true;
    }
}
