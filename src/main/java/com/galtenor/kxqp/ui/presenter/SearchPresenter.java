/*
 * Runs a keyword search against a remote endpoint on an I/O thread and hands the resulting game
 * list to a SearchView on the UI thread. The searching flag gates doSearch, so while a request is
 * in flight a further call only posts a wait toast. Each JSON item with a non-empty name is
 * written onto the GameInfo returned by GlobalGameInfoManager, gets its installed and download
 * state refreshed, and is collected. The list is shown only if the view is still running and its
 * current keyword still equals the one searched.
 */
package com.galtenor.kxqp.ui.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.na.R;
import com.galtenor.kxqp.support.GlobalGameInfoManager;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.data.model.SearchInfo;
import com.galtenor.kxqp.ui.repository.RankingRepository;
import com.galtenor.kxqp.util.GameInfoUtil;
import com.galtenor.kxqp.util.NetUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPresenter {
    SearchView searchView;

    Context mContext;

    /**
     * running() is checked before anything is posted to the UI, and keyWord() is compared against
     * the searched keyword to drop results for a query the user has since changed.
     */
    public interface SearchView {
        boolean running();

        String keyWord();

        void showResult(ArrayList<GameInfo> gameInfos);
    }

    private static final String TAG = "SearchPresenter";

    /**
     * Set to true before the I/O task is queued and cleared on the worker thread once the request
     * ends, whether it succeeded or threw, so a later doSearch can run again.
     */
    private boolean searching = false;

    public SearchPresenter(Context context, SearchView searchView) {
        mContext = context;
        this.searchView = searchView;
    }

    public boolean isSearching() {
        return searching;
    }

    public void doSearch(String keyWord, String lang) {
        // A busy presenter rejects the call instead of queueing it, and the toast is shown only
        // while the view reports itself running.
        if (searching) {
            if (searchView.running()) {
                ThreadPool.ui(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, R.string.please_wait, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return;
        }

        searching = true;

        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The list is created outside the try so whatever was collected before an
                // exception is still delivered: if item 3 fails to parse, items 0 to 2 are shown.
                final ArrayList<GameInfo> gameInfos = new ArrayList<>();
                try {
                    String encode = URLEncoder.encode(keyWord, "UTF-8");
                    int version = 1;
                    Log.d(TAG, "version: " + version);
                    String url = "https://api.booster.example/rank/boost-search";
                    // The body is form-encoded, with the keyword URL-encoded as UTF-8 above and
                    // lang appended as given.
                    String content = "q=" + encode + "&r=" + lang;
                    String response = NetUtils.postNoerpt(url, content, 5000 , 5000);
                    JSONObject json = new JSONObject(response);
                    JSONArray data = json.getJSONArray("data");
                    int length = data.length();
                    for (int i = 0;i < length;i ++) {
                        JSONObject jSONObject = data.getJSONObject(i);
                        SearchInfo searchInfo = GameInfoUtil.getGson().fromJson(jSONObject.toString(), SearchInfo.class);
                        // Items whose name is null or empty are skipped, because that name is the
                        // lookup key for GlobalGameInfoManager.
                        if (!TextUtils.isEmpty(searchInfo.name)) {
                            GameInfo gameInfo =  GlobalGameInfoManager.Companion.getGameInfo(mContext, searchInfo.name);
                            gameInfo.name = searchInfo.title;
                            gameInfo.icon = searchInfo.icon;
                            gameInfo.online = searchInfo.online;
                            gameInfo.versionName = searchInfo.versionName;
                            // The version code is parsed only when the string is non-empty and all
                            // digits, so "1203" becomes 1203L while "1.2" or "" leaves the earlier
                            // value untouched; size below follows the same rule.
                            if (!TextUtils.isEmpty(searchInfo.versionCode) && TextUtils.isDigitsOnly(searchInfo.versionCode)) {
                                gameInfo.versionCode = Long.valueOf(searchInfo.versionCode);
                            }
                            if (!TextUtils.isEmpty(searchInfo.size) && TextUtils.isDigitsOnly(searchInfo.size)) {
                                gameInfo.size = Long.valueOf(searchInfo.size);
                            }
                            gameInfo.setInstalled(mContext, false);
                            RankingRepository.initNativeDownInfo(mContext, gameInfo);
                            gameInfos.add(gameInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The flag is cleared before the keyword check, so a new search is allowed even
                // when this result is discarded.
                searching = false;
                // TextUtils.equals accepts nulls, so a null keyword on both sides still counts as
                // a match.
                if (searchView.running() && TextUtils.equals(keyWord, searchView.keyWord())) {
                    ThreadPool.ui(new Runnable() {
                        @Override
                        public void run() {
                            searchView.showResult(gameInfos);
                        }
                    });
                }
            }
        });
    }

    private String generatePostSearchContent (String keyWord, String region, int version) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("q", keyWord);
            jSONObject.put("r", region);
            jSONObject.put("v", version);
            return jSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
