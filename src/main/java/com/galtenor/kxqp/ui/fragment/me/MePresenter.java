/*
 * Runs the "me" screen's network requests through ThreadPool.io: a version check and a query for a
 * boost service list. Both build a JSON body from the package name and a version, post it through
 * NetUtils.post and decrypt the reply with Decrypt.decrypt2. The version check parses with
 * org.json and Gson and reports an empty or unparsable reply through showNetError. The service
 * query parses with Gson and shows its list only when it is non-empty, reporting nothing
 * otherwise.
 */
package com.galtenor.kxqp.ui.fragment.me;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.Decrypt;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.ResponseData;
import com.galtenor.kxqp.ui.data.model.ServiceItem;
import com.galtenor.kxqp.ui.data.model.UpdateInfo;
import com.galtenor.kxqp.util.NetUtils;
import com.galtenor.kxqp.util.info.DualaidApkInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MePresenter implements MeContract.IPresenter {

    private MeContract.IView mView;

    public MePresenter(MeContract.IView view) {
        mView = view;
    }

    @Override
    public void checkVersion(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pkgName", context.getPackageName());
                    // From getLocalVersionCode, so -1 when the package lookup fails;
                    // queryBoostService sends DualaidApkInfo.getApkVersion instead.
                    jsonObject.put("vc", getLocalVersionCode(context));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String result = NetUtils.post("https://api.app-backend.example//boost/checkversion",
                        jsonObject.toString(), 3000, 3000);

                // Each of the three branches ends in one view call: an empty reply or a null parse
                // result goes to showNetError, anything else to showUpdateDialog.
                if (!TextUtils.isEmpty(result)) {
                    String decodeResult = Decrypt.decrypt2(result, "utf-8");
                    LogUtil.d("MeFragment", "checkUpdate----decodeResult:" + decodeResult);
                    UpdateInfo updateInfo = parseUpdateInfo(decodeResult);
                    if (null != updateInfo) {
                        if (updateInfo.vercode > 0) {
                            // Stored only when positive, under sp_me_check_version, a key kept
                            // apart from the main screen's; the dialog call below does not depend
                            // on it.
                            SpUtils.getInstance(context, "sp_update_config").putInt("sp_me_check_version", updateInfo.vercode);
                        }

                        mView.showUpdateDialog(updateInfo);
                    } else {
                        mView.showNetError();
                    }
                } else {
                    mView.showNetError();
                }
            }
        };

        ThreadPool.io(runnable);
    }

    @Override
    public void queryBoostService(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pkgName", context.getPackageName());
                    jsonObject.put("vc", DualaidApkInfo.getApkVersion(context));
                    jsonObject.put("mainchid", 1120022);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String result = NetUtils.post("https://api.app-backend.example//boost/service",
                        jsonObject.toString(), 3000, 3000);

                if (!TextUtils.isEmpty(result)) {
                    String decodeResult = Decrypt.decrypt2(result, "utf-8");
                    LogUtil.d("MePresenter", "service----decodeResult:" + decodeResult);
                    // The TypeToken keeps the generic element type, so data is filled with
                    // ServiceItem objects rather than untyped maps.
                    ResponseData<List<ServiceItem>> responseData = new Gson().fromJson(decodeResult, new TypeToken<ResponseData<List<ServiceItem>>>() {
                    }.getType());

                    // A null response, null data or an empty list produces no view call at all,
                    // unlike checkVersion's error path.
                    if (responseData != null && responseData.data != null && responseData.data.size() > 0) {
                        mView.showBoostService(responseData.data);
                    }
                }
            }
        };

        ThreadPool.io(runnable);
    }

    /**
     * On a parse failure null is returned, so checkVersion calls showNetError instead of showing
     * the dialog. A reply without a "data" object, which the server sends when no newer version
     * exists, gives a blank UpdateInfo.
     */
    private UpdateInfo parseUpdateInfo(String info) {
        // Starts as null, so an empty decoded string returns null too and leads to showNetError.
        UpdateInfo updateInfo = null;
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject json = new JSONObject(info);
                JSONObject dataJson = json.optJSONObject("data");
                if (dataJson == null) {
                    return new UpdateInfo();
                }
                Gson gson = new Gson();
                updateInfo = gson.fromJson(
                        dataJson.toString(),
                        new TypeToken<UpdateInfo>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return updateInfo;
    }

    public int getLocalVersionCode(Context context) {
        int localVercode = -1;
        try {
            localVercode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVercode;
    }

}
