package app.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.XorCipher;

import app.base.ActionBase;
import app.log.Logger;
import app.util.GameInfoUtil;
import app.util.GameTypeHelper;
import com.galtenor.kxqp.util.JsonUtil;
import app.util.NetworkUtils;
import app.util.ServerUrls;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：CheckGameTypeAction
 * <p>
 * 功能描述：检测游戏类型
 */
public class CheckGameTypeAction extends ActionBase {
    public String packageName;

    public Context context;

    @Override
    public void onStart() {

    }

    @Override
    public void onCreate(Context context) {
        this.packageName = context.getPackageName();
        this.context = context;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean handle(Intent intent, String action, int resultCode) {
        // The action is scoped by this app's package name; the check blocks on the network, so it
        // runs on the io pool.
        if (TextUtils.equals(action, packageName + ".refresh.game.type")) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    dispatchCheck(CheckGameTypeAction.this, context, intent);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    public static void dispatchCheck(CheckGameTypeAction a, Context c, Intent i) {
        a.handleIntent(c, i);
    }

    public final void handleIntent(Context context, Intent intent) {
        final boolean imported = intent.getBooleanExtra("imported", false);
        String pkgInfo = intent.getStringExtra("pkgInfo");
        JSONArray pkgs = new JSONArray();
        // If pkgInfo is not valid JSON, pkgs stays an empty array, and a non-empty string still
        // leads to a request with no packages.
        try {
            if (pkgInfo != null) {
                pkgs = new JSONArray(pkgInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d("CheckAppType", "checkGameType: " + pkgInfo);
        // An empty pkgInfo skips the request and only reports completion.
        if (TextUtils.isEmpty(pkgInfo)) {
            sendCheckFinishedBroadcast(context, imported, pkgInfo);
        } else {
            processPackages(context, imported, pkgs);
        }
    }

    public final void sendCheckFinishedBroadcast(Context context, boolean imported, String pkgInfo) {
        // Only imported checks broadcast a result; other checks finish silently.
        if (imported) {
            Intent result = new Intent(context.getPackageName() + ".action.check.type.finished");
            StringBuilder pkgs;
            pkgs = new StringBuilder();
            if (!TextUtils.isEmpty(pkgInfo)) {
                try {
                    JSONArray pkgArray = new JSONArray(pkgInfo);
                    // Joins each entry's "lib" with ";", e.g. [{"lib":"a"},{"lib":"b"}] gives
                    // "a;b"; an entry without "lib" adds an empty item. On a parse error the
                    // broadcast still goes out with what was joined so far.
                    for (int i = 0; i < pkgArray.length(); i++) {
                        JSONObject json = pkgArray.getJSONObject(i);
                        pkgs.append(json.optString("lib"));
                        if (i != pkgArray.length() - 1) {
                            pkgs.append(";");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            result.putExtra("pkgs", pkgs.toString());
            context.sendBroadcast(result);
        }
    }

    public void processPackages(Context context, boolean imported, JSONArray pkgs) {
        // Blocking network call; a null result is passed to JsonUtil.parseSignMap as is.
        String gameListType = requestGameListType(context, pkgs, imported);

        Logger.d("CheckAppType", "onHandleIntent pkgs: "+pkgs+" gameListType: " + gameListType);
        HashMap<String, Integer> map = JsonUtil.parseSignMap(gameListType);
        GameTypeHelper helper = GameTypeHelper.getInstance();
        helper.addSign(map, context);

        // The array is re-serialized, so the receiver gets the lib list of the parsed input.
        sendCheckFinishedBroadcast(context, imported, pkgs.toString());
    }

    /**
     * Returns the XOR-decoded server reply, or null when the reply is empty.
     */
    public static String requestGameListType(Context context, JSONArray pkgs, boolean imported) {
        String result = null;
        JSONObject jsonObject = new JSONObject();
        try {
            GameInfoUtil.fillCommonParams(context, jsonObject);
            jsonObject.put("pkgInfos", pkgs);
            jsonObject.put("apiver", 5);
            jsonObject.put("imported", imported);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String blacklist = jsonObject.toString();
        Logger.d("CheckAppType", "getGameListType----blackList: " + blacklist);
        String response;
        // Imported checks use the encrypted post with fixed 3000 timeouts; others go through
        // postAuto.
        if(imported) {
            response = NetworkUtils.postEncryptedDefault(ServerUrls.signCheckUrl, blacklist, 3000, 3000);
        }else {
            response = NetworkUtils.postAuto(ServerUrls.signCheckUrl, blacklist);
        }
        if (!TextUtils.isEmpty(response)) {
            result = XorCipher.xorDecodeUtf8(response, "utf-8");
            Logger.d("CheckAppType", "getGameListType----decodeResult:" + result);
        }
        return result;
    }
}
