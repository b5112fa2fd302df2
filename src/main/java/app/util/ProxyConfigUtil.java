/*
 * Fetches proxy configuration for a game package from the server and keeps a local fallback.
 * getRegins and getNodes each try the network first through requestRegins and requestNodes, write
 * a good result to the sp_city_config preferences under a per-package key, fall back to that
 * cached copy when the request fails, and then hand the result to NodeManager. requestNodes also
 * reports success or failure to the BI reporter. The remaining methods post a package-attribute
 * query with an XOR-decoded reply and resolve an operator DNS domain into a stored IP list.
 * Retrofit calls here use execute(), which blocks, so callers must stay off the main thread.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import account.dialog.ApiConfig;
import app.manager.DualChanManager;
import app.stats3.BiLoader;
import app.stats3.BiReporter;
import com.galtenor.kxqp.gs.util.EncryptUtil;
import com.galtenor.kxqp.gs.util.GsonUtils;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.gs.util.XorCipher;
import com.galtenor.kxqp.network.Api;
import com.galtenor.kxqp.ui.data.model.CityBean;
import com.galtenor.kxqp.ui.data.model.NodeBeanWrapper;
import com.galtenor.kxqp.ui.data.model.NodeManager;
import com.galtenor.kxqp.ui.data.model.ReginsBean;
import com.galtenor.kxqp.ui.repository.Response;
import com.galtenor.kxqp.ui.vip.VipManager;
import com.galtenor.user.account.data.CommonSwitch;
import com.galtenor.user.account.data.QuickLoginSwitch;
import com.galtenor.user.account.network.ApiManager;
import com.galtenor.user.account.data.ResponseData;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import core.AppContextHolder;
import dns.TimeoutDns;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyConfigUtil {
    public static NodeBeanWrapper requestNodes(String pkgName, String region, int isvip) {
        try {
            // from is 0 when the dual channel is open and 1 otherwise, and it is sent as the last
            // request argument.
            int from = DualChanManager.fromContext(AppContextHolder.getContext()).isDualChanOpen() ? 0 : 1;
            retrofit2.Response<Response<NodeBeanWrapper>> response = Api.INSTANCE
                    .getAppService().getNodes(pkgName, region, isvip, from).execute();
            Logger.d("ProxyConfigUtil", "requestNodes: response=" + response);
            // Only a successful HTTP status with a non-null envelope and non-null data counts as
            // success; anything else is reported as a failure with the HTTP message, and an
            // IOException is reported with its message. Other exception types are not caught here.
            if (response != null && response.isSuccessful() && response.body() != null && response.body().data() != null) {
                reportFetchNodeResult(true, null);
                return response.body().data();
            } else {
                reportFetchNodeResult(false, response == null ? null : response.message());
            }
        } catch (IOException e) {
            reportFetchNodeResult(false, e.getMessage());
        }
        return null;
    }

    public static void reportFetchNodeResult(boolean success, String reason) {
        try {
            JSONObject bi = new JSONObject();
            bi.put("te-situation", "fetch_node_result");
            bi.put("te-did-sdk", BiLoader.getDidOrDefault());
            bi.put("te-result", success ? "success" : "failure");
            // With a null reason, org.json's put removes the key instead of storing null, so
            // success events carry no te-reason field.
            bi.put("te-reason", reason);
            BiReporter.reportTe(bi);
        } catch (Exception e) {
            Log.e("Ganker", "intercept: " + e);
        }
    }

    /**
     * Returns null on any failure; every exception is swallowed without logging.
     */
    public static ReginsBean requestRegins(Context context, String pkgName) {
        try {
            retrofit2.Response<Response<ReginsBean>> response = Api.INSTANCE
                    .getAppService().getRegions(pkgName).execute();
            Logger.d("ProxyConfigUtil", "requestRegins: response=" + response);
            if (response != null && response.isSuccessful() && response.body() != null && response.body().data() != null) {
                return response.body().data();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static ReginsBean getRegins(Context context, String pkgName) {
        SpUtils spUtils = SpUtils.getInstance(context, "sp_city_config");
        ReginsBean regins = requestRegins(context, pkgName);
        // Only a non-empty network result replaces the cache, e.g. package a.b is stored under
        // sp_key_regions_list_a.b; an empty result is treated like a failure and the cached copy
        // is read instead.
        if (regins != null && regins.isNotEmpty()) {
            LogUtil2.logChunked("ProxyConfigUtil", "----city:"+regins);
            spUtils.putString(String.format("sp_key_regions_list_%s", pkgName), regins.toString());
        } else {
            try {
                // With no cache entry the default "{}" is used, so the parse step still runs when
                // nothing was cached.
                String string = spUtils.getString(String.format("sp_key_regions_list_%s", pkgName), "{}");
                if (!TextUtils.isEmpty(string)) {
                    regins = (ReginsBean) GsonUtils.fromJsonType(string, new TypeToken<ReginsBean>() {}.getType());
                }
            } catch (Exception e) {
                Logger.e("ProxyConfigUtil", "getRegins: error when load cache city,msg=" + e.getMessage());
            }
        }
        // NodeManager is refreshed only with a non-empty list, whether it came from the network or
        // from the cache, together with the current VIP state.
        if (regins != null && regins.isNotEmpty()) {
            NodeManager.INSTANCE.refreshRegions(pkgName, regins, VipManager.Companion.getInstance(context).isVip());
        }
        return regins;
    }

    /**
     * cityInfo is expected to be the server envelope with the list under data; a null envelope
     * returns null, while malformed JSON is not caught here and propagates from Gson.
     */
    public static List<CityBean> parseCityList(String cityInfo) {
        com.galtenor.kxqp.ui.data.model.ResponseData<List<CityBean>> cityListResponseData = GameInfoUtil.gson().fromJson(cityInfo, new TypeToken<com.galtenor.kxqp.ui.data.model.ResponseData<List<CityBean>>>() {}.getType());
        return cityListResponseData != null ? cityListResponseData.data : null;
    }

    public static NodeBeanWrapper getNodes(Context context, String pkgName, ReginsBean.Region region) {
        // region must be non-null, since both its name and its VIP flag go into the request.
        NodeBeanWrapper nodes = requestNodes(pkgName, region.getRegion(), region.isVip());
        SpUtils spUtils = SpUtils.getInstance(context, "sp_city_config");
        if (nodes != null && nodes.isValidate()) {
            Logger.d("ProxyConfigUtil", "getNodes: nodes isValidate");
            // Nodes are cached encrypted and keyed by package and region, e.g. package a.b with
            // region r1 becomes sp_key_node_a.b_r1; the decrypt below must mirror this encrypt.
            spUtils.putString(String.format("sp_key_node_%s", pkgName + "_" + region.getRegion()), EncryptUtil.encrypt(nodes.toString()));
        } else {
            Logger.d("ProxyConfigUtil", "getNodes: nodes is not Validate,node is null?" + (nodes == null));
            try {
                String string = spUtils.getString(String.format("sp_key_node_%s", pkgName + "_" + region.getRegion()), "");
                if (!TextUtils.isEmpty(string)) {
                    // The cached copy replaces the network result only when a non-empty entry
                    // exists; otherwise nodes keeps whatever the request returned, so the method
                    // can return a non-null wrapper that is not valid.
                    nodes = (NodeBeanWrapper) GsonUtils.fromJsonType(EncryptUtil.decrypt(string), new TypeToken<NodeBeanWrapper>() {}.getType());
                }
            } catch (Exception e) {
                Logger.e("ProxyConfigUtil", "getRegins: error when load cache city,msg=" + e.getMessage());
            }
        }
        // Validity is checked again because a decrypted cache entry has not been validated before
        // this point; only valid nodes reach NodeManager.
        if (nodes != null && nodes.isValidate()) {
            NodeManager.INSTANCE.putNode(pkgName, region, nodes);
        }
        return nodes;
    }

    /**
     * The body is the common post parameters plus pkgInfos, an array holding a single object with
     * the package name.
     */
    public static Response<String> requestPkgInitAttr(Context context, String pkgName) {
        JSONObject object = NetworkUtils.buildPostParams(context);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pkgname", pkgName);
            jsonArray.put(jsonObject);
            object.put("pkgInfos", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = NetworkUtils.postAuto(ServerUrls.pkgInitAttrUrl, object.toString());
        // The reply is XOR-decoded as UTF-8; an empty reply becomes null, which then fails to
        // parse and ends in Response.error(1).
        String decoded = TextUtils.isEmpty(json) ? null : XorCipher.xorDecodeUtf8(json, "utf-8");
        try {
            JSONObject jsonObject1 = new JSONObject(decoded);
            int code = jsonObject1.optInt("code");
            // optInt returns 0 when code is absent, so a reply without code counts as success; if
            // data is then missing, optJSONObject gives null and the toString call throws into the
            // catch, again yielding error(1).
            if (code == 0) {
                String data = jsonObject1.optJSONObject("data").toString();
                return Response.success(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Response.error(1);
    }

    public static void fetchServiceProviderIp(Context context) {
        try {
            if (!ConnectionChecker.isNetworkConnected(context)) {
                return;
            }

            // The switch named operatorDetectDomain is fetched synchronously from the account API
            // base URL, through a service separate from Api.INSTANCE.
            retrofit2.Response<ResponseData<QuickLoginSwitch>> response = ApiManager.getInstance()
                    .createApiService(context, 5000L, 5000L, ApiConfig.baseUrl)
                    .getCommonSwitch("operatorDetectDomain").execute();
            if (response == null || !response.isSuccessful() || response.body() == null || response.body().data == null) {
                Log.e("ProxyConfigUtil", "fetchServiceProviderIp: error response = " + response);
                return;
            }

            ResponseData<QuickLoginSwitch> data = response.body();
            ResponseData<QuickLoginSwitch> data1 = response.body();
            CommonSwitch commonSwitch = new CommonSwitch(data1.data.getSwitchJson());
            String dnsDomain = commonSwitch.getDnsDomain();
            // Without a configured DNS domain nothing is resolved, and the stored IP list is left
            // as it was.
            if (TextUtils.isEmpty(dnsDomain)) {
                return;
            }
            // An empty or null lookup result is logged and leaves dns_ip_info unchanged.
            List<InetAddress> lookup = new TimeoutDns(2000L).lookup(dnsDomain);
            if (lookup != null && lookup.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (InetAddress inetAddress : lookup) {
                    stringBuilder.append(inetAddress.getHostAddress() + ",");
                }
                // Each address is appended with a trailing comma and the last comma is removed,
                // e.g. addresses a and b give "a,b".
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                SpUtils spUtils = SpUtils.getInstance(context, "sp_config");
                spUtils.putString("dns_ip_info", stringBuilder.toString());
                Logger.d("ProxyConfigUtil", "fetchServiceProviderIp: response " + commonSwitch + " ip " + stringBuilder.toString());
            } else {
                Log.e("ProxyConfigUtil", "fetchServiceProviderIp: empty list = " + lookup + ", data = " + commonSwitch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
