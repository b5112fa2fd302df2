/*
 * Builds GameInfo entries for apps that are listed in the bundled acclist.json asset and are also
 * present in the caller's package map. The asset is parsed with the shared Gson into AppInfo
 * records, each package name is looked up in the map, and each hit gets its label, version and a
 * cached icon file from PackageManager. One lazily created instance from get() serves every caller
 * and keeps no state between calls.
 */
package com.galtenor.kxqp.ui.repository;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.ui.add.GameDataUtil;
import com.galtenor.kxqp.ui.data.model.AppInfo;
import com.galtenor.kxqp.ui.data.model.DefaultAppData;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.util.GameInfoUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultAccListRepository {

    /**
     * volatile makes the double-checked locking in get() publish a fully built instance to other
     * threads.
     */
    private volatile static DefaultAccListRepository INSTANCE;

    private DefaultAccListRepository() {
    }

    public static DefaultAccListRepository get() {
        if (INSTANCE == null) {
            synchronized (DefaultAccListRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DefaultAccListRepository();
                }
            }
        }
        return INSTANCE;

    }

    public List<GameInfo> getDefaultGameInfos(Context context, Map<String, PackageInfo> packageMap) {
        List<AppInfo> defaultAppList = readAccListFromAsset(context);
        // An empty or null map yields null rather than an empty list, even though the asset has
        // already been read, so callers must check for null.
        if (packageMap == null || packageMap.size() == 0) {
            return null;
        }
        List<PackageInfo> packageInfoList = new ArrayList<>();
        // If the asset could not be read, the list stays null and the method returns an empty
        // list.
        if (defaultAppList != null) {
            for (AppInfo defaultAppInfo : defaultAppList) {
                PackageInfo packageInfo = packageMap.get(defaultAppInfo.packageName);
                if (packageInfo != null) {
                    packageInfoList.add(packageInfo);
                }
            }
        }
        List<GameInfo> defaultGameInfos = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (PackageInfo packageInfo : packageInfoList) {
            GameInfo gameInfo = new GameInfo(packageInfo.packageName);
            // The icon path is the add-game cache directory plus the package name and ".png"; the
            // bitmap is written only when that file is missing, so it is extracted once and reused
            // afterwards.
            gameInfo.icon = PathUtil.getCacheAddGamePath(context) + packageInfo.packageName + ".png";
            if (!new File(gameInfo.icon).exists()) {
                GameDataUtil.saveBitmapToFile(pm, packageInfo.applicationInfo, gameInfo.icon);
            }
            gameInfo.name = packageInfo.applicationInfo.loadLabel(pm).toString();
            // getLongVersionCode exists from API 28; older devices fall back to the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                gameInfo.versionCode = packageInfo.getLongVersionCode();
            } else {
                gameInfo.versionCode = packageInfo.versionCode;
            }
            gameInfo.versionName = packageInfo.versionName;
            gameInfo.setInstalled(context, false);
            defaultGameInfos.add(gameInfo);
        }
        return defaultGameInfos;
    }

    /**
     * 从acclist文件中读取
     */
    private List<AppInfo> readAccListFromAsset(Context mContext) {
        // Starts as null and is set only after a successful parse, so any failure to open, read or
        // parse the asset returns null after the stack trace is logged.
        List<AppInfo> data = null;
        try {
            InputStream is = mContext.getAssets().open("acclist.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String dataJson = new String(buffer);
            DefaultAppData json = GameInfoUtil.getGson().fromJson(dataJson, new TypeToken<DefaultAppData>() {
            }.getType());
            data = json.data;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return data;
    }
}
