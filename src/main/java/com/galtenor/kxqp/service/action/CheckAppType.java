/*
 * Handles the refresh-game-type service action by moving the work onto the IO thread pool. The
 * "pkgInfo" extra is parsed as a JSON array and pushed into the local type library. It is then
 * posted with common parameters to a signcheck endpoint, and the decrypted reply is parsed into a
 * signature-to-type map that is added to GameTypeHelper. onCreate must run first because it
 * supplies the package name and context that the action match and the worker use.
 */
package com.galtenor.kxqp.service.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.compontent.action.ServiceAction;
import com.galtenor.kxqp.gs.util.Decrypt;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.util.GameInfoUtil;
import com.galtenor.kxqp.util.GameTypeHelper;
import com.galtenor.kxqp.util.JsonUtil;
import com.galtenor.kxqp.util.NetUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>功能描述：</p>
 * 检查游戏类型
 */
public class CheckAppType extends ServiceAction {
    private static final String TAG = "CheckAppType";

    /**
     * Appended to the package name to form the broadcast action sent after imported apps are
     * checked.
     */
    public static final String ACTION_CHECK_TYPE_FINISHED = ".action.check.type.finished";
    //刷新游戏类型
    public static final String REFRESH_GAME_TYPE = ".refresh.game.type";
    private String packageName;
    Context context;

    @Override
    public void onCreate(Context context) {
        packageName = context.getPackageName();
        this.context = context;
    }

    /**
     * Returns true only for the package-prefixed refresh action, and queues the work instead of
     * running it on the caller's thread.
     */
    @Override
    public boolean onStartCommand(final Intent intent, String action, int flags) {
        final boolean doAction;
        if (TextUtils.equals(action, packageName + REFRESH_GAME_TYPE)) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    checkGameType(context, intent);
                }
            });
            doAction = true;
        } else {
            doAction = false;
        }
        return doAction;
    }

    /**
     * Malformed JSON is printed and leaves an empty array, but the branch tests the raw string, so
     * a non-empty malformed extra still reaches checkType; a missing extra skips the request and
     * goes straight to the finish step.
     */
    private void checkGameType(Context context, final Intent intent) {
        final boolean imported = intent.getBooleanExtra("imported", false);
        String pkgJson = intent.getStringExtra("pkgInfo");
        JSONArray pkgInfo = new JSONArray();
        try {
            if (pkgJson != null) {
                pkgInfo = new JSONArray(pkgJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "checkGameType: " + pkgJson);
        if (TextUtils.isEmpty(pkgJson)) {
            checkGameTypeFinished(context, imported, pkgJson);
        } else {
            checkType(context, imported, pkgInfo);
        }
    }

    /**
     * Keeps this order: update the library, fetch and register the signature map, then broadcast,
     * so receivers see GameTypeHelper already updated.
     */
    public void checkType(Context context, boolean imported, JSONArray pkgInfo) {
        //更新商店游戏库反检测类型库
        JsonUtil.parserGameTypeLib(pkgInfo.toString(), context);
        //获取可用的反检测类型
        String gameList = getGameListType(context, pkgInfo, imported);
        LogUtil.d(TAG, "onHandleIntent " + "pkgs: " + pkgInfo + " gameListType: " + gameList);
        final HashMap<String, Integer> signToGameType = JsonUtil.parseSignMap(gameList);
        GameTypeHelper.getInstance().addSign(signToGameType, context);
        //检测反检测类型完毕
        checkGameTypeFinished(context, imported, pkgInfo.toString());
    }

    /**
     * Sends a broadcast only for imported apps, with the "lib" fields joined by semicolons:
     * [{"lib":"a"},{"lib":"b"}] gives "a;b" and [{"lib":"a"},{}] gives "a;". A parse error keeps
     * whatever was appended before it.
     */
    private void checkGameTypeFinished(Context context, boolean imported, String pkgInfo) {
        if (imported) {
            //导入的应用通过检测反检测类型
            Intent i = new Intent(context.getPackageName() + ACTION_CHECK_TYPE_FINISHED);
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(pkgInfo)) {
                try {
                    JSONArray pkgJSONArr = new JSONArray(pkgInfo);
                    for (int i1 = 0; i1 < pkgJSONArr.length(); i1++) {
                        stringBuilder.append(pkgJSONArr.getJSONObject(i1).optString("lib"));
                        if (i1 != pkgJSONArr.length() - 1) {
                            stringBuilder.append(";");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            i.putExtra("pkgs", stringBuilder.toString());
            context.sendBroadcast(i);
        }
    }

    /**
     * 获取游戏反检测类型
     *
     * @return
     */
    public static String getGameListType(Context context, JSONArray idarray, boolean imported) {
        // A JSONException is printed and the body is sent with whatever fields were already added.
        JSONObject jtype = new JSONObject();
        try {
            GameInfoUtil.fillCommParm(context, jtype);
            jtype.put("pkgInfos", idarray);
            jtype.put("apiver", 5);
            jtype.put("imported", imported);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String blackList = jtype.toString();
        LogUtil.d(TAG, "getGameListType----blackList: " + blackList);
        String encryptResult;
        // Imported requests call the four-argument post, passing 3000 for both extra arguments.
        if (imported) {
            encryptResult = NetUtils.post("https://api.service.example/boost/signcheck", blackList, 3000, 3000);
        } else {
            encryptResult = NetUtils.post("https://api.service.example/boost/signcheck", blackList);
        }

        String resultStr = null;
        // Returns null when the post yields an empty or null body; otherwise it returns the
        // decrypted text.
        if (!TextUtils.isEmpty(encryptResult)) {
            resultStr = Decrypt.decrypt2(encryptResult, "utf-8");
            LogUtil.d(TAG, "getGameListType----decodeResult:" + resultStr);
        }
        return resultStr;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStartCommandInit() {

    }
}
