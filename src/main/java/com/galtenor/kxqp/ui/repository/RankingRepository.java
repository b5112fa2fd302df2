/*
 * Fetches app and game lists from ranking and acceleration services and turns them into GameInfo
 * objects for the UI. Each request builds a JSON body and posts it through NetUtils, which returns
 * only after the post completes. The reply is passed through Decrypt.decrypt2 and parsed with Gson
 * into a ResponseData wrapper. Server AppInfo entries and local PackageInfo entries both become
 * GameInfo objects, and convertGameInfo takes their download state from saved download records,
 * the DownloadManager or cached APK files. queryAcceleratibleAppList writes the static sIconType
 * and topRightIconType fields, so observers of the LiveData see the value from the latest
 * successful reply.
 */
package com.galtenor.kxqp.ui.repository;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.download.DownloadManager;
import com.galtenor.kxqp.gs.util.Decrypt;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.network.multi.down.model.DownBean;
import com.galtenor.kxqp.statistics.StaticsAction;
import com.galtenor.kxqp.support.GlobalGameInfoManager;
import com.galtenor.kxqp.ui.add.GameDataUtil;
import com.galtenor.kxqp.ui.data.model.AppCategory;
import com.galtenor.kxqp.ui.data.model.AppInfo;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.data.model.RankingInfo;
import com.galtenor.kxqp.ui.data.model.RequestCate;
import com.galtenor.kxqp.ui.data.model.RequestList;
import com.galtenor.kxqp.ui.data.model.ResponseData;
import com.galtenor.kxqp.ui.data.model.ResponseList;
import com.galtenor.kxqp.util.AppInfoUtils;
import com.galtenor.kxqp.util.GameInfoUtil;
import com.galtenor.kxqp.util.NetUtils;
import com.galtenor.kxqp.util.info.DualaidApkInfo;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.galtenor.user.account.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingRepository {

    private static final String TAG = "RankingRepository";

    public static final int TOP_RIGHT_ICON_TYPE_ASSISTANT = 1;//一键助手操作图标

    /**
     * Overwritten by queryAcceleratibleAppList with the reply's top_right_type value; until then
     * it holds TOP_RIGHT_ICON_TYPE_ASSISTANT.
     */
    public static int sIconType = TOP_RIGHT_ICON_TYPE_ASSISTANT;
    /**
     * Starts from sIconType when the class initialises and is later updated with postValue, so the
     * network method can change it off the main thread.
     */
    public static MutableLiveData<Integer> topRightIconType = new MutableLiveData<>(sIconType);


    /**
     * Starts from the GameInfo that GlobalGameInfoManager returns for the package, copies the
     * server fields onto it, then derives the download state, so the returned object is the
     * manager's instance rather than a new one.
     */
    public static GameInfo convertGameInfo(Context context, AppInfo appInfo) {
        GameInfo gameInfo = GlobalGameInfoManager.Companion.getGameInfo(context,appInfo.packageName);
        gameInfo.packageName = appInfo.packageName;
        // A size made only of digits is parsed and anything else becomes 0, e.g. "1048576" gives
        // 1048576 while "12MB" or an empty string gives 0; versionCode below follows the same
        // rule.
        gameInfo.size = TextUtils.isEmpty(appInfo.size) ? 0 : TextUtils.isDigitsOnly(appInfo.size) ? Long.valueOf(appInfo.size) : 0;
        gameInfo.desc = appInfo.desc;
        // Longer descriptions keep their first 20 characters plus "...", so a 25-character text
        // becomes 23 characters.
        if (gameInfo.desc != null && gameInfo.desc.length() > 20) {
            gameInfo.desc = gameInfo.desc.substring(0,20) + "...";
        }
        gameInfo.icon = appInfo.icon;
        gameInfo.name = appInfo.name;
        gameInfo.gms = appInfo.gms;
        gameInfo.online = appInfo.online;
        gameInfo.free = appInfo.price == 0 ? true:false;
        gameInfo.versionCode = TextUtils.isEmpty(appInfo.versionCode)? 0 : TextUtils.isDigitsOnly(appInfo.versionCode) ? Long.valueOf(appInfo.versionCode) : 0;
        gameInfo.versionName = appInfo.versionName;
        gameInfo.setInstalled(context,false);

        //新模式判断是否有下载记录
        initNativeDownInfo(context, gameInfo);

        // gameInfo.update is called only for an installed game whose existIndb flag is false.
        if (!gameInfo.isInstalled()) {
        } else if (!gameInfo.existIndb) {
            gameInfo.update(context);
        }
        return gameInfo;
    }

    /**
     * 初始化原生下载信息
     * @param context
     * @param gameInfo
     */
    public static void initNativeDownInfo(Context context, GameInfo gameInfo) {
        // Rebuilds the saved download record from gameInfo.downPath; a valid record decides the
        // state from download data, otherwise the cached APK file decides it.
        DownBean downBean = GameInfoUtil.resetBean(context, gameInfo.downPath);
        if (downBean != null && downBean.isValid()) {
            //覆盖g信息
            if (downBean.startPos != null) {
                // Progress and size are taken from the record only when it has a start position.
                int currentPos = downBean.getCurrentPos();
                gameInfo.setCurrentPosition(currentPos);
                gameInfo.size = downBean.mDownInfo.size;
            }
            // The record's own state is set first and then replaced by the DownloadManager's state
            // for the same identification whenever that state is non-zero.
            gameInfo.setDownState(downBean.mDownInfo.downloadState);
            DownloadManager manager = DownloadManager.getInstance(context);
            int downState = manager.getDownloadState(downBean.getIndentification());
            LogUtil.d(TAG, "convertGameInfo: "+downState + "\t" + gameInfo.sign +"\t" + gameInfo.getCurrentPosition());
            //取下载信息的下载状态并作统一修正
            if (downState != 0) {
                gameInfo.setDownState(downState);
                //下载状态4统一修正为0
                if(gameInfo.getDownState() == 4) {
                    gameInfo.setDownState(0);
                }
            } else {
                gameInfo.setDownState(2);
            }

        } else {
            //根据是否存在下载好的apk来判断状态。
            String apkPath = GameInfoUtil.getApkCachePath(context, gameInfo.packageName);
            File file = new File(apkPath);
            if (file.exists()) {
                //已经下载好apk时，再校验obb文件
                if (gameInfo.obbFileExist(context) || gameInfo.obbUpdateFileExist(context)) {
                    gameInfo.setDownState(6);
                } else {
                    gameInfo.setDownState(0);
                }
            } else {
                gameInfo.setDownState(0);
            }
        }
    }

    /**
     * 解析Http返回的json数据
     * @param context
     * @param json
     * @return
     */
    public static ResponseData<List<AppInfo>> getListResponseData(Context context, String json) {
        // errorData starts with code 1 and the server_wrong message and is returned unchanged
        // unless a non-null first list entry is parsed.
        Gson gson = GameInfoUtil.getGson();
        String sErrorMsg = ResourceUtil.getString(context,"server_wrong");
        ResponseData<List<AppInfo>> errorData = new ResponseData<>();
        errorData.code = 1;
        errorData.msg =  sErrorMsg;
        if (json != null){
            ResponseData<List<ResponseList>> listResponseData = null;
            try {
                try{
                    // If decrypt2 throws, the string is parsed as it was received.
                    json= Decrypt.decrypt2(json, "utf-8");
                } catch (Exception e){
                }
                Log.d(TAG, "getAppList: test");
                LogUtil.d(TAG, json);
                // A parse failure is only logged and leaves listResponseData null, which falls
                // through to the error result.
                listResponseData = gson.fromJson(json, new TypeToken<ResponseData<List<ResponseList>>>(){}.getType());
                Log.d(TAG, "getListResponseData: " + listResponseData.data);
            } catch (Exception e) {
                LogUtil.e(TAG, "RankingRepository/getAppList:"+e.toString());
            }
            if (listResponseData != null){
                List<ResponseList> data = listResponseData.data;
                // Only the first ResponseList is used; its list becomes data with code 0 and an
                // empty message, even when that list is null.
                if (data != null && data.size() > 0){
                    ResponseList responseList = data.get(0);
                    if (responseList != null){
                        errorData.data = responseList.list;
                        errorData.code = 0;
                        errorData.msg = "";
                    }
                }
            }
        }
        return errorData;
    }

    /**
     * 查询需要加速处理的应用
     * @param context
     * @return
     */
    public static List<GameInfo> queryNeedApplyAccelerateAppList(Context context) {
        // Packages already in the MyGameRepository list built with type 5 go into a set, so they
        // are left out of the result.
        List<GameInfo> myGameList = new MyGameRepository.Builder()
                .setType(5).build(context);
        Set<String> packageInfoSet = new HashSet<>();
        //已经加速的列表
        for (GameInfo info : myGameList) {
            packageInfoSet.add(info.packageName);
        }

        List<PackageInfo> packageInfoList = AppInfoUtils.getInstalledPackages(context.getPackageManager(), context, false);
        List<PackageInfo> noSystemPackageList = new ArrayList<>();
        String pkgName = context.getPackageName();
        for (PackageInfo info : packageInfoList) {
            // flags & FLAG_SYSTEM is either 0 or the flag bit itself, so a result of 0 or less
            // keeps only non-system packages.
            if ((info.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM)) <= 0) {
                String thisPkgName = info.packageName;
                //排除与本应用包名相互包含的应用
                if (!pkgName.contains(thisPkgName) && !thisPkgName.contains(pkgName)) {
                    noSystemPackageList.add(info);
                }
            }
        }

        List<GameInfo> gameInfoList = new ArrayList<>();
        for (PackageInfo pkg : noSystemPackageList) {
            //如果已经添加
            if (packageInfoSet.contains(pkg.packageName)) {
                continue;
            }
            // The result keeps the order of the installed-package list, minus the system, own-name
            // and already-added entries.
            gameInfoList.add(convertPackageInfoToGameInfo(pkg, context));
        }
        return gameInfoList;
    }

    /**
     * 根据PackageInfo转为GameInfo对象
     * @param packageInfo
     * @param context
     * @return
     */
    public static GameInfo convertPackageInfoToGameInfo(PackageInfo packageInfo, Context context) {
        GameInfo gameInfo = new GameInfo(packageInfo.packageName);
        // Label, icon and version are filled only when the new GameInfo has no name yet.
        if (TextUtils.isEmpty(gameInfo.name) && packageInfo != null) {
            PackageManager pm = context.getPackageManager();
            // 获得图标
            gameInfo.icon = PathUtil.getCacheAddGamePath(context)
                    + packageInfo.packageName + ".png";
            if (!new File(gameInfo.icon).exists()) {
                GameDataUtil.saveBitmapToFile(pm, packageInfo.applicationInfo, gameInfo.icon);
            }
            gameInfo.name = packageInfo.applicationInfo.loadLabel(pm).toString();
            // On Android P and later getLongVersionCode returns the full long version code; older
            // releases only expose the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                gameInfo.versionCode = packageInfo.getLongVersionCode();
            } else {
                gameInfo.versionCode = packageInfo.versionCode;
            }
            gameInfo.versionName = packageInfo.versionName;
        }
        gameInfo.setInstalled(context,false);

        return gameInfo;
    }

    /**
     * 获取排行榜中应用列表
     * @param context
     * @return
     */
    public static List<RankingInfo> queryRankingAppList(Context context) {
        // A JSONException while building the body is only printed, and the body is sent with
        // whatever keys were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pkgName", context.getPackageName());
            jsonObject.put("vc", DualaidApkInfo.getApkVersion(context));
            jsonObject.put("mainchid", 1120022);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://api.booster.example/boost/rank";
        // Short 3000 ms timeouts are passed to NetUtils.post; an empty or null reply makes the
        // method return null.
        String result = NetUtils.post(url, jsonObject.toString(), 3000, 3000);
        if (!TextUtils.isEmpty(result)) {
            String decodeResult = Decrypt.decrypt2(result, "utf-8");
            LogUtil.d(TAG, "ranking----decodeResult:"+decodeResult);
            // Exceptions from decrypt2 or Gson here are not caught and reach the caller; a parsed
            // reply with no data or an empty list also gives null, never an empty list.
            ResponseData<List<RankingInfo>> responseData = new Gson().fromJson(decodeResult, new TypeToken<ResponseData<List<RankingInfo>>>() {
            }.getType());
            if (responseData != null && responseData.data != null && responseData.data.size() > 0) {
                return responseData.data;
            }
        }

        return null;
    }

    public static class Builder {
        /**
         * Holds extra request fields; a key added twice keeps the last value.
         */
        protected Map<String, Object> param = new HashMap<>();

        /**
         * Returns the same builder cast to whatever type the call site expects, so calls such as
         * addParam(...).addParam(...).build(context) can be chained.
         */
        public <T extends CategoryBuilder> T addParam(String key, Object value) {
            param.put(key, value);
            return (T) this;
        }
    }

    public static class CategoryBuilder extends Builder {

        public ResponseData<List<AppCategory>> build(Context context) {
            // errorData (code 1, server_wrong message) is returned whenever no reply could be
            // parsed.
            String sErrorMsg = ResourceUtil.getString(context,"server_wrong");
            ResponseData<List<AppCategory>> errorData = new ResponseData<>();
            errorData.code = 1;
            errorData.msg =  sErrorMsg;
            ResponseData<List<AppCategory>> result = null;
            // Common request fields come first, and entries from param are written over them, so a
            // param with the same key replaces the common value.
            JSONObject jsonObject = GameUtil.getRequestParams(context);
            Gson gson = GameInfoUtil.getGson();
            RequestCate requestCate = null;
            try {
                for (String key : param.keySet()) {
                    jsonObject.put(key, param.get(key));
                }
                // Passing the merged JSON through Gson into RequestCate keeps only the fields
                // RequestCate declares, because Gson skips unknown keys by default.
                requestCate = gson.fromJson(jsonObject.toString(), new TypeToken<RequestCate>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "ex: " + e.getMessage());
            }

            if (requestCate != null) {
                // The type is set after the merge, so the request type is fixed by this builder.
                requestCate.setType("cat");
            }
            // If the conversion failed, requestCate is null and Gson serialises it as the text
            // null, which is still posted.
            String requestDataString = gson.toJson(requestCate);
            Log.d(TAG, "getCategoryList requestDataString: "+requestDataString);
            String url = "https://api.booster.example/rank/boost-type";
            String requestResult = NetUtils.post(url, requestDataString, 10000, 10000);
            // A null reply skips parsing; a decrypt or parse exception is logged and also leaves
            // result null.
            if (requestResult != null) {
                try {
                    requestResult = Decrypt.decrypt2(requestResult, "utf-8");
                    LogUtil.d(TAG, "getCategoryList: "+requestResult);
                    result = gson.fromJson(requestResult, new TypeToken<ResponseData<List<AppCategory>>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "build: " + e);
                }
            }
            // A reply that parses is returned as the server sent it, including any non-zero code;
            // only an unparsed reply becomes errorData.
            if (result == null) {
                result = errorData;
            }
            return result;
        }

    }

    /**
     * 获取应用列表Builder对象
     */
    public static class AppListBuilder extends Builder {

        /**
         * Defaults ask for the first page (page 0) of 20 entries at this endpoint unless the
         * setters change them.
         */
        String url = "https://api.booster.example/rank/boost-typelist";
        int pageOff = 0;    //page_off 分页页数
        int size = 20;      //size 单页条数
        String id;

        public AppListBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public AppListBuilder setPageOff(int pageOff) {
            this.pageOff = pageOff;
            return this;
        }

        public AppListBuilder setSize(int size) {
            this.size = size;
            return this;
        }

        public AppListBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public ResponseData<List<AppInfo>> build(Context context) {

            // An empty id is logged through LogUtil.fatal with the app's package name as tag.
            if (TextUtils.isEmpty(id)) {
                LogUtil.fatal(context.getPackageName(), "id is null");
            }
            JSONObject jsonObject = GameUtil.getRequestParams(context);
            Gson gson = GameInfoUtil.getGson();
            RequestList requestList = null;
            try {
                // Only the common request fields are converted here; entries added with addParam
                // are not copied into this request, unlike in CategoryBuilder.
                requestList = gson.fromJson(jsonObject.toString(), new TypeToken<RequestList>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "ex: " + e.getMessage());
            }
            // Fields are set only when the conversion succeeded, e.g.
            // setId("7").setPageOff(2).setSize(10) sends field ["all"], id ["7"], page "2", size
            // "10" and type "list".
            if (requestList != null) {
                ArrayList<String> list = new ArrayList<>();
                list.add("all");
                requestList.setField(list);
                ArrayList<String> idList = new ArrayList<>();
                idList.add(id);
                requestList.setId(idList);
                requestList.setPage(String.valueOf(pageOff));
                requestList.setType("list");
                requestList.setSize(String.valueOf(size));
            }
            String requestDataString = gson.toJson(requestList);
            String requestResult = NetUtils.post(url, requestDataString, 10000, 10000);
            // Decrypting and parsing are handed to getListResponseData, so a null or unreadable
            // reply comes back as the code 1 error result.
            return getListResponseData(context, requestResult);
        }
    }


    public static List<GameInfo> queryAcceleratibleAppList(Context context, Map<String, PackageInfo> needApplyAppMap) {
        // The start time is kept only for the total-time log written on each exit after the
        // request.
        long currentTimeMillis = System.currentTimeMillis();
        Gson gson = GameInfoUtil.getGson();
        JSONArray pkgInfosJA = new JSONArray();
        StringBuilder pkgBuilder = new StringBuilder();
        // Each package becomes an entry with its name, version, cpu and pos, and its name is also
        // appended to a "||"-joined string, e.g. packages a and b give "a||b".
        for (PackageInfo info : needApplyAppMap.values()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pkg", info.packageName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    jsonObject.put("ver", info.getLongVersionCode());//版本号
                } else {
                    jsonObject.put("ver", info.versionCode);//版本号
                }
                jsonObject.put("cpu", 1);
                jsonObject.put("pos", 0);
                pkgInfosJA.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pkgBuilder.length() > 0) {
                pkgBuilder.append("||");
            }
            pkgBuilder.append(info.packageName);
        }

        JSONObject requestJo = new JSONObject();
        try {
            requestJo.put("pkgs", pkgBuilder.toString());//包名数组，用||连接
            requestJo.put("pkgInfos", pkgInfosJA);
            requestJo.put("client", 0);
            requestJo.put("area", 1);
            requestJo.put("update", 1);
            requestJo.put("productId", 2);
            String rid = UserUtil.getRid(context);
            requestJo.put("rid", rid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://api.booster.example/boost/boost-pkg-list";
        // This call uses postWithTimeOut with 15000 ms timeouts, longer than the other requests
        // here.
        String result = NetUtils.postWithTimeOut(url, requestJo.toString(), 15000, 15000);
        String decodeResult = null;
        if (!TextUtils.isEmpty(result)) {
            decodeResult = Decrypt.decrypt2(result, "utf-8");
        }
        // An empty reply gives null and logs the elapsed time under the TimeTest: tag.
        if (decodeResult == null) {
            long delt = System.currentTimeMillis() - currentTimeMillis;
            Log.v("TimeTest:", "fail total time =  " + delt);
            return null;
        }
        try {
            // optInt returns 0 when top_right_type is missing, so sIconType and the LiveData
            // become 0; a JSON parse failure leaves both at their previous value.
            JSONObject resultJo = new JSONObject(decodeResult);
            sIconType = resultJo.optInt("top_right_type");
            topRightIconType.postValue(sIconType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResponseData<List<AppInfo>> responseData = null;
        try {
            // The same decoded string is parsed a second time, now as the typed list response.
            responseData = gson.fromJson(decodeResult, new TypeToken<ResponseData<List<AppInfo>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (responseData != null && responseData.data != null) {
            List<GameInfo> resultList = new ArrayList<>();
            List<AppInfo> appInfoList = responseData.data;
            int accelaratedCount = 0;
            int accelaratedOverCount = 0;
            PackageManager pm = context.getPackageManager();

            int startCount = 0;
            // startCount records each entry's position in the reply (0, 1, 2, …) and is copied to
            // the GameInfo below.
            for (AppInfo info : appInfoList) {
                info.startCount = startCount++;
                GameInfo gameInfo = GlobalGameInfoManager.Companion.getGameInfo(context, info.packageName);
                // Local details are filled only when the shared GameInfo has no name and the
                // package was in the request map; the server name is preferred over the package
                // label.
                if (TextUtils.isEmpty(gameInfo.name)) {
                    PackageInfo packageInfo = needApplyAppMap.get(gameInfo.packageName);
                    if (packageInfo != null) {
                        // 获得图标
                        gameInfo.icon = PathUtil.getCacheAddGamePath(context)
                                + info.packageName + ".png";
                        if (!new File(gameInfo.icon).exists()) {
                            GameDataUtil.saveBitmapToFile(pm, packageInfo.applicationInfo, gameInfo.icon);
                        }
                        if (!TextUtils.isEmpty(info.name)) {
                            gameInfo.name = info.name;
                        } else {
                            gameInfo.name = packageInfo.applicationInfo.loadLabel(pm).toString();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            gameInfo.versionCode = packageInfo.getLongVersionCode();
                        } else {
                            gameInfo.versionCode = packageInfo.versionCode;
                        }
                        // versionName comes from the server entry while versionCode above comes
                        // from the installed package.
                        gameInfo.versionName = info.versionName;
                    }
                }

                // The first area of each package is stored AES-encrypted in the sp_proxy_area_pkg
                // preferences, keyed by package name.
                if (info.area != null && info.area.size() > 0) {
                    SpUtils.setStringSPValueWithAesEncripty(SpUtils.getInstance(context, "sp_proxy_area_pkg").getSp(),
                            info.packageName, info.area.get(0));
                }
                gameInfo.canSpeed = info.speed;
                gameInfo.free = info.price == 0 ? true : false;
                gameInfo.setInstalled(context, false);
                // These fields are written for every entry, whether or not the local details above
                // were filled.
                gameInfo.visibility = 0;
                gameInfo.bigWords = info.bigWords;
                gameInfo.startCount = info.startCount;
                gameInfo.areas = info.areas;
                gameInfo.showAreas = info.showAreas;
                gameInfo.black = info.black;
                resultList.add(gameInfo);
                // Every entry is counted, and only entries with speed equal to 1 add to the second
                // count, e.g. five entries with two at speed 1 report 5 and 2.
                accelaratedCount++;
                if (info.speed == 1)
                    accelaratedOverCount++;
            }
            // Both counts are reported only when a response with data was parsed.
            StaticsAction.getInstance(context).SHOW_ACC_GAME(accelaratedCount);
            StaticsAction.getInstance(context).SHOW_OVERSEA_ACC_GAME(accelaratedOverCount);
            long delt = System.currentTimeMillis() - currentTimeMillis;
            Log.v("TimeTest:", "success total time =  " + delt);
            return resultList;
        } else {
            // A missing reply body or a null data list gives null with a failure time log.
            long delt = System.currentTimeMillis() - currentTimeMillis;
            Log.v("TimeTest:", "fail total time =  " + delt);
            return null;
        }
    }
}
