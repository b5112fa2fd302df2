/*
 * Fetches proxy-line configuration from a booster backend, caches it, and turns it into in-memory
 * models. getCity fetches the region list through requestCity and keeps it in shared preferences.
 * That cached list is reused by parserProxybean, Builder.build and the index helpers, so it must
 * be stored before they can find any region. Builder.build posts one target per cached region and
 * returns the decrypted line config, which parserProxybean maps into load and policy groups plus a
 * per-region status. Network bodies are decrypted before any JSON parsing, and the chosen region
 * index is saved and read back separately.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.Decrypt;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.proxy.ProxyConfigHelper;
import com.galtenor.kxqp.ui.data.model.CityBean;
import com.galtenor.kxqp.ui.data.model.ConfigChildBean;
import com.galtenor.kxqp.ui.data.model.ReginBean;
import com.galtenor.kxqp.ui.data.model.ResponseData;
import com.galtenor.kxqp.ui.data.model.StatusBean;
import com.galtenor.kxqp.ui.repository.RankingRepository;
import com.galtenor.kxqp.ui.repository.Response;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyConfigUtil {
    private static final String TAG = "ProxyConfigUtil";
    public static final String DEFAULT_EMPTY_JSON = "{}";

    /**
     * Requests the region list again when no fetch time is stored or more than 100 ms have passed
     * since the last success. For example, timeOut 1000 and now 1200 give timesPoor 200, so it
     * re-requests. A non-empty reply overwrites the cached list and the timestamp. An empty reply
     * leaves both untouched, and the cached string (or "") is returned.
     */
    public static String getCity(Context context) {
        SpUtils spUtils = SpUtils.getInstance(context, "sp_total_info");
        long timeOut = spUtils.getLong("sp_city_list_time_out", 0);
        long timesPoor = System.currentTimeMillis() - timeOut;
        String result = "";
        SpUtils cityUtils = SpUtils.getInstance(context, "sp_city_config");
        if (timeOut == 0 || timesPoor > 100) {
            result = requestCity(context);
            if (!TextUtils.isEmpty(result)) {
                LogUtil.d(TAG, "----city" + result);
                cityUtils.putString("sp_city_config", result);
                spUtils.putLong("sp_city_list_time_out", System.currentTimeMillis());
            }
        }

        if (TextUtils.isEmpty(result)) {
            result = cityUtils.getString("sp_city_config", "");
        }

        return result;
    }

    /**
     * Returns the data list from the reply envelope, or null when Gson yields null, as it does for
     * an empty input string.
     */
    public static List<CityBean> parseCities(String cities) {
        ResponseData data = GameInfoUtil.getGson().fromJson(cities,
                new TypeToken<ResponseData<List<CityBean>>>() {
                }.getType());
        if (data != null) {
            return (List<CityBean>) data.data;
        }

        return null;
    }

    /**
     * JSON errors while filling the body are only logged, so the post still goes out with whatever
     * fields were set. Returns null when the post gives an empty body.
     */
    public static String requestCity(Context context) {
        JSONObject json = new JSONObject();

        try {
            json.put("key", "city");
            json.put("abt", "A");
            json.put("productId", 2);
            GameInfoUtil.fillCommParm(context, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.booster.example/deloydload/countrylist";

        String postResult = NetUtils.post(url, json.toString());

        String result = null;

        if (!TextUtils.isEmpty(postResult)) {
            result = Decrypt.decrypt2(postResult, "utf-8");
        }
        LogUtil.d(TAG, "线路测试getCity----result:" + result);
        return result;
    }

    /**
     * A null or non-JSON decrypted body throws inside the try and ends as Response.error(1), as
     * does a code-0 reply without a data object; a non-zero code gives the same result.
     */
    public static Response<String> getGameDomainList() {
        String postResult = null;
        String url = "https://api.booster.example/boost/specialips";

        postResult = NetUtils.post(url, "no data");

        String result = null;
        if (!TextUtils.isEmpty(postResult)) {
            result = Decrypt.decrypt2(postResult, "utf-8");
        }
        try {
            JSONObject reQson = new JSONObject(result);
            int code = reQson.optInt("code");
            if(code == 0){
                JSONObject dataObject = reQson.optJSONObject("data");
                return Response.success(dataObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Response.error(1);
    }

    //pkg包名
    public static Response<String> getPkgInitAttr(String pkg) {
        // Sends a single-entry pkgInfos array for the one package; the reply is handled exactly as
        // in getGameDomainList.
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject pkgJson = new JSONObject();
        try {
            pkgJson.put("pkgname", pkg);
            jsonArray.put(pkgJson);
            json.put("pkgInfos", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://api.booster.example/boost/pkg-init-attr";
        String postResult = null;
        postResult = NetUtils.post(url, json.toString());
        String result = null;
        if (!TextUtils.isEmpty(postResult)) {
            result = Decrypt.decrypt2(postResult, "utf-8");
        }

        try {
            JSONObject reQson = new JSONObject(result);
            int code = reQson.optInt("code");
            if(code == 0){
                JSONObject dataObject = reQson.optJSONObject("data");
                return Response.success(dataObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Response.error(1);
    }

    /**
     * Always returns a helper with non-null load, policy and status parts, which stay empty when
     * the input is empty.
     */
    public static ProxyConfigHelper parserProxybean(String json, Context context) {
        ProxyConfigHelper reginMap = new ProxyConfigHelper();
        reginMap.loadTarget = new ConfigChildBean();
        reginMap.ployTarget = new ConfigChildBean();
        reginMap.status = new StatusBean();
        if (TextUtils.isEmpty(json)) {
            return reginMap;
        }

        // Regions are taken from the cached city list, not from the server JSON, so server entries
        // for regions that are not cached are ignored.
        List<CityBean> cities = parseCities(SpUtils.getInstance(context, "sp_city_config").
                getString("sp_city_config", ""));

        // A missing loadTarget, ployTarget or status key throws into the catch, as does the lack
        // of a parseable cached list; regions handled before the failure stay filled in.
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject loadTarget = jsonObject.getJSONObject("loadTarget");
            JSONObject ployTarget = jsonObject.getJSONObject("ployTarget");
            JSONObject status = jsonObject.getJSONObject("status");
            reginMap.newss = jsonObject.optInt("newss");
            Log.d(TAG, "parserProxybean: "+reginMap.newss);
            //加载目标服
            for (int i = 0; i < cities.size(); i++) {
                CityBean cityBean = cities.get(i);
                String reId = cityBean.getReginId();

                //一个大区下的多个组
                JSONArray vpnJsonArray = loadTarget.optJSONArray(reId);
                List<ReginBean> vpnList = parserChildProxy(vpnJsonArray, reId);
                reginMap.loadTarget.putReginConfig(reId, vpnList);
                reginMap.loadTarget.putPingState(reId, false);
                // Only the first group of each region adds its groupid to groupidArr. The null
                // check is needed because parserChildProxy can put null beans in the list.
                if (vpnList != null && vpnList.size() > 0 && vpnList.get(0) != null) {
                    reginMap.loadTarget.groupidArr.put(vpnList.get(0).groupid);
                }

                //策略服
                JSONArray ployJsonArray = ployTarget.optJSONArray(reId);
                List<ReginBean> ployList = parserChildProxy(ployJsonArray, reId);
                reginMap.ployTarget.putReginConfig(reId, ployList);
                reginMap.ployTarget.putPingState(reId, false);
                //记录每个大区域下的安全模式状态码
                reginMap.status.setReginState(reId,status.optInt(reId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reginMap;
    }

    /**
     * Returns an empty list, never null, for a missing array. Each element becomes one bean, which
     * is null when parserReginConfigBean rejects the entry.
     */
    private static List<ReginBean> parserChildProxy(JSONArray jsonArray, String reId) {
        List<ReginBean> list = new ArrayList<>();
        if (jsonArray == null) {
            return list;
        }

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            Object jsonObject = jsonArray.opt(i);
            ReginBean bean = parserReginConfigBean((JSONObject)jsonObject, reId);
            list.add(bean);
        }

        return list;
    }

    /**
     * Returns null for a null object or an empty region id. Otherwise absent fields default to ""
     * or 0 through optString and optInt, and the password is read from key "up".
     */
    private static ReginBean parserReginConfigBean(JSONObject json, String reId) {
        if (json == null || TextUtils.isEmpty(reId)) {
            return null;
        }
        ReginBean proxyConfigBean = new ReginBean();
        proxyConfigBean.region = json.optString("region");
        proxyConfigBean.avail = json.optInt("avail");
        proxyConfigBean.ip = json.optString("ip");
        proxyConfigBean.key = json.optString("key");
        proxyConfigBean.pwd = json.optString("up");
        proxyConfigBean.outUp = json.optString("outUp");
        proxyConfigBean.port = json.optString("port");
        proxyConfigBean.sort = json.optInt("sort");
        proxyConfigBean.user = json.optString("user");
        proxyConfigBean.groupid = json.optString("groupid");
        proxyConfigBean.vipgroup = json.optInt("vipgroup");

        return proxyConfigBean;
    }


    /**
     * 请求线路配置并返回解密后的结果
     */
    public static class Builder extends RankingRepository.Builder {

        /**
         * Returns null without any network call when no cities are cached or fetchable, or when
         * the body fails to build. Each region id is sent with value 1 under target.
         */
        public String build(Context context) {
            String data = null;
            JSONObject json = new JSONObject();

            List<CityBean> cityBeans = parseCities(getCity(context));
            if (cityBeans == null || cityBeans.isEmpty()) {
                Log.e(TAG, "build: null");
                return data;
            }

            try {
                JSONObject targetJson = new JSONObject();
                for (CityBean cityBean : cityBeans) {
                    targetJson.put(cityBean.getReginId(), 1);

                }
                json.put("target", targetJson);
                GameInfoUtil.fillCommParm(context, json);
                json.put("vdl", "0");
                json.put("productId", 2);
                json.put("newvs", 1);
                json.put("newss", 1);
                // Entries from the inherited param map are put last, so any entry named like a
                // field above replaces that field.
                for (String key : param.keySet()) {
                    json.put(key, param.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "build: null");
                return data;
            }
            String url = "https://api.booster.example/deloydload/index";

            String postResult = NetUtils.post(url, json.toString());

            String result = null;
            if (!TextUtils.isEmpty(postResult)) {
                // This reply is decrypted with PayUtil.decrypt and a key, unlike the
                // Decrypt.decrypt2 path used by the other requests.
                result = PayUtil.decrypt(postResult, "YOUR_DECRYPT_KEY", "utf-8");
            }
            LogUtil.d(TAG, "线路测试getProxyConfig----result" + result);
            return result;
        }
    }

    /**
     * Stores a position in the cached city list, which getPreReginVpnIndex reads back from the
     * same file and key.
     */
    public static void saveReginVpnId(Context context, int id) {
        SpUtils spUtils = SpUtils.getInstance(context, "sp_config_vpn_regin_id");
        spUtils.putInt("sp_config_vpn_regin_id", id);
    }

    public static int getPreReginVpnIndex(Context context) {
        SpUtils spUtils = SpUtils.getInstance(context, "sp_config_vpn_regin_id");
        // Defaults to 0, the first region, when nothing has been saved.
        int site = spUtils.getInt("sp_config_vpn_regin_id", 0);
        LogUtil.d(TAG, "getPreReginVpnIndex()" + site);
        return site;
    }

    /**
     * Matches groupId against each city's getId, not its region id, and returns the first matching
     * position. No match or no cached list gives 0, the same as a match at position 0. For
     * example, ids [a, b, c] with groupId b return 1.
     */
    public static int getReginVpnIndexById(Context context, String groupId) {

        List<CityBean> cityBeans = parseCities(SpUtils.getInstance(context, "sp_city_config").
                getString("sp_city_config", ""));

        int result = 0;
        for (int i=0;cityBeans != null && i<cityBeans.size();i++) {
            CityBean cityBean = cityBeans.get(i);
            if (!TextUtils.isEmpty(cityBean.getId()) && cityBean.getId().equals(groupId)) {
                result = i;
                break;
            }
        }

        return result;
    }

    public static String getPreReginVpnId(Context context) {
        int site = getPreReginVpnIndex(context);

        List<CityBean> cityBeans = parseCities(SpUtils.getInstance(context, "sp_city_config").
                getString("sp_city_config", ""));

        // Maps the saved position to that city's region id. Returns "" when the list is missing or
        // the position is past its end, for example a saved 3 with 3 cities.
        if (cityBeans != null && cityBeans.size() > 0 && cityBeans.size() > site) {
            return cityBeans.get(site).getReginId();
        }

        return "";
    }

}
