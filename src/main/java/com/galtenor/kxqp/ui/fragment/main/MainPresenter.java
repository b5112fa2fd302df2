/*
 * Checks the server for a newer app version for the main screen. checkVersion hands a runnable to
 * ThreadPool.io that posts the package name and local version code and decrypts the reply with
 * Decrypt.decrypt2. It then parses the reply's "data" object into an UpdateInfo, saves a positive
 * vercode to shared preferences and passes the result to the view. An empty reply or a parse
 * failure ends with no view call.
 */
package com.galtenor.kxqp.ui.fragment.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.Decrypt;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.UpdateInfo;
import com.galtenor.kxqp.util.NetUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter implements ContractMain.IPresenter {

    private ContractMain.IView mView;

    public MainPresenter(ContractMain.IView view){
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
                    // getLocalVersionCode gives -1 when the package lookup fails, and that value
                    // is sent as is.
                    jsonObject.put("vc", getLocalVersionCode(context));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The two 3000 values are passed straight to NetUtils.post; an empty result means
                // nothing further happens.
                String result = NetUtils.post("https://api.app-backend.example//boost/checkversion",
                        jsonObject.toString(), 3000, 3000);

                if (!TextUtils.isEmpty(result)) {
                    String decodeResult = Decrypt.decrypt2(result, "utf-8");
                    LogUtil.d("MeFragment", "checkUpdate----decodeResult:" + decodeResult);
                    UpdateInfo updateInfo = parseUpdateInfo(decodeResult);
                    if (null != updateInfo) {
                        // Only a positive vercode is stored, under sp_main_check_version in
                        // sp_update_config; the dialog call below does not depend on it.
                        if (updateInfo.vercode > 0) {
                            SpUtils.getInstance(context, "sp_update_config").putInt("sp_main_check_version", updateInfo.vercode);
                        }

                        mView.showUpdateDialog(updateInfo);
                    }
                }
            }
        };

        ThreadPool.io(runnable);
    }

    /**
     * On any parse failure, including a missing "data" object, null is returned, so the caller's
     * null check filters failures.
     */
    private UpdateInfo parseUpdateInfo(String info) {
        // Starts non-null, so an empty decoded string returns a blank UpdateInfo rather than null,
        // and that blank object still reaches showUpdateDialog.
        UpdateInfo updateInfo = new UpdateInfo();
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject json = new JSONObject(info);
                // A "data" value that is present but not an object gives null here as well and is
                // handled like a missing one.
                JSONObject dataJson = json.optJSONObject("data");
                Gson gson = new Gson();
                updateInfo = gson.fromJson(
                        dataJson.toString(),
                        new TypeToken<UpdateInfo>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                updateInfo = null;
            }
        }
        return updateInfo;
    }

    /**
     * Reads this app's own versionCode from PackageManager; the -1 start value is returned only
     * when NameNotFoundException is thrown.
     */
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
