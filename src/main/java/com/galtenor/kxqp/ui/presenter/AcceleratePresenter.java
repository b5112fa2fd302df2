/*
 * Loads the accelerate page's game list and banner on ThreadPool worker threads and hands the
 * results to an AccelerateView. initData shows the stored checked games early, then checks them
 * against the queried list of games that can be accelerated. Stored entries that are no longer
 * returned are hidden, and the count of returned packages is recorded.
 * displayCheckedAccelerateAppList re-reads the stored list on every call, so the view shows
 * whatever initData has just saved.
 */
package com.galtenor.kxqp.ui.presenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.Decrypt;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.service.action.RequestUpdateApkInfo;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.data.model.BannerInfo;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.data.model.ResponseData;
import com.galtenor.kxqp.ui.presenter.base.BasePresenter;
import com.galtenor.kxqp.ui.repository.MyGameRepository;
import com.galtenor.kxqp.ui.repository.RankingRepository;
import com.galtenor.kxqp.util.AppInfoUtils;
import com.galtenor.kxqp.util.NetUtils;
import com.galtenor.kxqp.util.NetworkStateUtils;
import com.galtenor.kxqp.util.info.DualaidApkInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceleratePresenter implements BasePresenter {

    /**
     * Load types for initData: RETRY delays the work by 1000 ms, REFRESH skips both the clearing
     * and the early display, and VERIFY skips only the clearing.
     */
    public static final int LOAD_TYPE_NORMAL = 0;
    public static final int LOAD_TYPE_RETRY = 1;
    public static final int LOAD_TYPE_REFRESH = 2;
    public static final int LOAD_TYPE_VERIFY = 3;
    private static final String TAG = "AcceleratePresenter";

    /**
     * Passed to setEmptyText in place of a string resource id to mark the loading state.
     */
    private static final int LOADING_RES = -1;

    Context mContext;
    AccelerateView mView;

    public AcceleratePresenter(Context context, AccelerateView view) {
        this.mContext = context;
        this.mView = view;
    }

    @Override
    public void initData(final int loadType) {

        // Without permission nothing is cleared or loaded, so the view keeps its current content.
        if (!mView.checkPermission(mContext)) {
            return;
        }

        if (loadType != LOAD_TYPE_REFRESH) {
            if (loadType != LOAD_TYPE_VERIFY) {
                // The list is emptied on the calling thread, while the loading text is posted
                // through ThreadPool.ui.
                mView.setData(new ArrayList<GameInfo>(0));
                ThreadPool.ui(new Runnable() {
                    @Override
                    public void run() {
                        mView.setEmptyText(LOADING_RES);
                    }
                });
            }
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Map<String, PackageInfo> pkgInfo = AppInfoUtils.getLocalPackageInfos(mContext, loadType == LOAD_TYPE_REFRESH);
                // Reads the list the code calls checked games (repository type 5);
                // displayCheckedAccelerateAppList repeats the same query.
                ArrayList<GameInfo> checkedList = new MyGameRepository.Builder().setType(5).build(mContext);
                // Except on refresh, a non-empty stored list is shown before the query below runs;
                // an empty one is left for the final display.
                if (loadType != LOAD_TYPE_REFRESH) {
                    if (checkedList.size() > 0) {
                        displayCheckedAccelerateAppList();
                    }
                }

                List<GameInfo> gameInfos =
                        RankingRepository.queryAcceleratibleAppList(mContext, pkgInfo);
                HashSet<String> names = new HashSet<>();

                // A null query result with stored checked games keeps them and the stored count.
                if (gameInfos != null) {
                    // Installed entries are written back through update; every returned package
                    // name, installed or not, goes into names for the count and the visibility
                    // check.
                    for (GameInfo info : gameInfos) {
                        if (info.isInstalled()) {
                            info.update(mContext);
                        }
                        names.add(info.packageName);
                    }
                } else if (checkedList.size() > 0) {
                    return;
                }

                // The count is of distinct package names, e.g. three returned entries sharing two
                // packages commit 2; a null result with no stored games commits 0.
                SpUtils.getInstance(mContext, "sp_total_info")
                        .commitInt("SP_KEY_ACC_GAME_COUNT", names.size());

                if (checkedList != null && checkedList.size() > 0) {
                    for (GameInfo info : checkedList) {
                        // Stored games missing from the query result are marked View.GONE and
                        // saved through update.
                        if (!names.contains(info.packageName)) {
                            info.visibility = View.GONE;
                            info.update(mContext);
                        }
                    }
                }

                // Re-reads and shows the stored list after the updates above, even when the early
                // display already ran.
                displayCheckedAccelerateAppList();
            }
        };


        // RETRY waits 1000 ms before running; every other type is handed to ThreadPool.io at once.
        if (loadType == LOAD_TYPE_RETRY) {
            ThreadPool.schedule(runnable, 1000);
        } else {
            ThreadPool.io(runnable);
        }
    }

    /**
     * Posts the app's package name, version and channel fields as JSON on a worker thread and
     * passes a non-empty banner list to setBanner; a failed put only prints the stack trace, so
     * the body may be sent without some fields.
     */
    public void initBannerData(Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pkgName", context.getPackageName());
                    jsonObject.put("vc", DualaidApkInfo.getApkVersion(context));
                    jsonObject.put("mainchid", 1120022);
                    jsonObject.put("subchid", DualaidApkInfo.getApkSubCh(context) + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String content = jsonObject.toString();
                String banner_url = "https://api.boost-service.example/boost/banner";
                Log.d(TAG, "run: content:" + content);
                String result = NetUtils.post(banner_url, content, 3000, 3000);
                Log.d(TAG, "run: result::" + result);
                // A null or empty response skips parsing and leaves the banner unchanged.
                if (!TextUtils.isEmpty(result)) {
                    String decodeResult = Decrypt.decrypt2(result, "utf-8");
                    LogUtil.d(TAG, "banner----decodeResult:" + decodeResult);
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type
                    // ResponseData<List<BannerInfo>> at runtime so Gson can build the nested list.
                    ResponseData<List<BannerInfo>> responseData = gson.fromJson(decodeResult, new TypeToken<ResponseData<List<BannerInfo>>>() {
                    }.getType());
                    if (responseData != null && responseData.data != null && responseData.data.size() > 0) {
                        // setBanner is called directly on this worker thread, not posted through
                        // ThreadPool.ui.
                        mView.setBanner(responseData.data);
                    }
                }
            }
        });
    }

    /**
     * 展示加速页面列表
     */
    private void displayCheckedAccelerateAppList() {
        ArrayList<GameInfo> checkedList =
                new MyGameRepository.Builder().setType(5).build(mContext);
        // Sorts in ascending order of startCount: counts 5, 2 and 9 end up ordered 2, 5, 9.
        Collections.sort(checkedList, new Comparator<GameInfo>() {
            @Override
            public int compare(GameInfo o1, GameInfo o2) {
                return Float.compare(o1.startCount, o2.startCount);
            }
        });

        final ArrayList<GameInfo> result = checkedList;
        ThreadPool.ui(new Runnable() {
            @Override
            public void run() {
                // For an empty list the prompt depends on the network: the accelerate-empty text
                // when the network is usable, the network-error text otherwise.
                if (result.size() == 0) {
                    if (NetworkStateUtils.ifNetUsable(mContext)) {
                        mView.setEmptyText(R.string.prompt_acc_empty);
                    } else {
                        mView.setEmptyText(R.string.prompt_net_error_empty);
                    }
                }

                mView.setData(result);

                // The static MainActivity.hasRequestUpdate flag lets RequestUpdateApkInfo.request
                // run only once while the flag stays set.
                if (!MainActivity.hasRequestUpdate) {
                    RequestUpdateApkInfo.request(mContext);
                    MainActivity.hasRequestUpdate = true;
                }
            }
        });
    }

    /**
     * setEmptyText receives either a string resource id or LOADING_RES.
     */
    public interface AccelerateView {
        void setBanner(List<BannerInfo> list);

        void setEmptyText(int id);

        void setData(ArrayList<GameInfo> result);

        boolean checkPermission(Context context);
    }
}
