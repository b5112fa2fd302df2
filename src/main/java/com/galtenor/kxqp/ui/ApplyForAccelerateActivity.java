/*
 * Lists the games that GameRepository returns as local unlisted games and lets the user submit an
 * acceleration request for the selected ones. loadApplyGames fetches them on an I/O thread behind
 * a loading indicator. On the main thread it binds the adapter and only then attaches the apply
 * button's click handler. submitApply builds a JSON body of package names and names, adds the
 * common parameters and posts it. On a non-empty reply it shows a success toast and closes the
 * page. The page view and the apply click are reported to BiReporter.
 */
package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.push.StoragePermissionActivity;
import app.repository.GameRepository;
import app.stats3.BiReporter;
import app.util.GameInfoUtil;
import app.util.NetworkUtils;
import app.util.ServerUrls;

import com.mibelor.na.R;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.ui.adapter.ApplyGameAdapter;
import com.galtenor.kxqp.ui.data.model.ApplyGame;
import com.galtenor.kxqp.ui.data.model.GameInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏申请加速页面
 * */
public class ApplyForAccelerateActivity extends StoragePermissionActivity {

    public ImageView backButton;
    public RecyclerView gameList;
    public ApplyGameAdapter adapter;
    public TextView applyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_accelerate);
        initViews();
        loadApplyGames();
        reportPageView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the current page name is correct again after returning from
        // another screen.
        BiReporter.setCurrentPage("申请加速页");
    }

    public final void loadApplyGames() {
        showLoading("");
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Runs on the I/O thread; the list is only used in the runnable posted to the main
                // thread below.
                List<GameInfo> games = GameRepository.getLocalUnlistedGames(ApplyForAccelerateActivity.this);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // With an empty list the apply button never gets a click listener, so
                        // tapping it does nothing, though the loading indicator is still
                        // dismissed.
                        if (games.size() > 0) {
                            if (getAdapter(ApplyForAccelerateActivity.this) == null) {
                                setAdapter(ApplyForAccelerateActivity.this,
                                        new ApplyGameAdapter(games, ApplyForAccelerateActivity.this));
                                getGameList(ApplyForAccelerateActivity.this).setLayoutManager(new LinearLayoutManager(ApplyForAccelerateActivity.this,
                                        LinearLayoutManager.VERTICAL, false));
                                getGameList(ApplyForAccelerateActivity.this).setAdapter(getAdapter(ApplyForAccelerateActivity.this));
                            }
                            // The listener is attached only here, after the adapter exists, so
                            // submitApply can read adapter without a null check.
                            getApplyButton(ApplyForAccelerateActivity.this).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submitApply();
                                }
                            });
                        }
                    }
                });

            }
        });
    }

    public void submitApply() {
        List<ApplyGame> selectedGames = adapter.getSelectedApplyGames();
        // With no selection a toast is shown and no request is sent.
        if (selectedGames.size() > 0) {
            showLoading("提交中");
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Body shape, for two selected games:
                        // {"apk":[{"pkgName":..,"name":..},{"pkgName":..,"name":..}]} plus the
                        // fields added by fillCommonParams.
                        JSONObject jsonObject = new JSONObject();
                        JSONArray apk = new JSONArray();
                        for (ApplyGame game : selectedGames) {
                            JSONObject gameJson = new JSONObject();
                            gameJson.put("pkgName", game.pkgName);
                            gameJson.put("name", game.name);
                            apk.put(gameJson);
                        }
                        jsonObject.put("apk", apk);
                        GameInfoUtil.fillCommonParams(context, jsonObject);
                        String result = NetworkUtils.postAuto(ServerUrls.REPORT_ACC_URL, jsonObject.toString());
                        // Any non-empty reply counts as success and is not parsed; an empty or
                        // null reply keeps the page open so the user can try again.
                        if (!TextUtils.isEmpty(result)) {
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            });
                        } else {
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // The click event is reported after the request, whether it succeeded or
                        // failed, but it is skipped if building the JSON throws, because the catch
                        // bypasses it.
                        HashMap<String, String> clickParams = new HashMap<>();
                        clickParams.put("page_type", "主页");
                        clickParams.put("button_name", "申请加速页申请加速按钮");
                        clickParams.put("button_function", "申请加速");
                        BiReporter.reportClickEvent(clickParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            Toast.makeText(context, "请选择游戏", Toast.LENGTH_LONG).show();
        }
    }

    public final void initViews() {
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gameList = findViewById(R.id.rv_game);
        applyButton = findViewById(R.id.apply_accelerate_tv);
    }

    /**
     * Sent once per creation, unlike setCurrentPage, which runs on every resume.
     */
    public final void reportPageView() {
        HashMap<String, String> pageViewParams = new HashMap<>();
        pageViewParams.put("current_page", "申请加速页");
        pageViewParams.put("page_function_name", "不允许下载");
        BiReporter.reportPageOpen(pageViewParams);
    }

    /**
     * Static accessors used by the runnables and listeners in loadApplyGames.
     */
    public static ApplyGameAdapter getAdapter(ApplyForAccelerateActivity activity) {
        return activity.adapter;
    }

    public static ApplyGameAdapter setAdapter(ApplyForAccelerateActivity activity, ApplyGameAdapter adapter) {
        activity.adapter = adapter;
        return adapter;
    }

    public static RecyclerView getGameList(ApplyForAccelerateActivity activity) {
        return activity.gameList;
    }

    public static TextView getApplyButton(ApplyForAccelerateActivity activity) {
        return activity.applyButton;
    }
}
