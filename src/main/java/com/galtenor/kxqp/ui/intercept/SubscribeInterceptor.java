/*
 * Gates GameInfo on subscription state. A game with online == 2 never goes further down the chain.
 * If its package name is not in the stored success set, a subscribe dialog collects a phone
 * number. Submission runs on an IO thread through sendSubscribe, which posts JSON and, on code 0,
 * adds the package to the stored set. A toast and the dismissal of both dialogs then follow on the
 * main thread. The set lives in the "subscribe" preferences and is mirrored in
 * GameInfoUtil.subscribedSet.
 */
package com.galtenor.kxqp.ui.intercept;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galtenor.kxqp.download.handle.GameDecorate;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.dialog.CustomPsDialog;
import com.galtenor.kxqp.ui.dialog.SubscribeDialog;
import com.galtenor.kxqp.util.GameInfoUtil;
import com.galtenor.kxqp.util.NetUtils;
import com.galtenor.kxqp.util.resource.ResourceUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class SubscribeInterceptor implements Interceptor<GameInfo> {

    private static final String TAG = "SubscribeInterceptor";
    private Context mContext;
    private CustomPsDialog mLoadingDialog = null;
    private SubscribeDialog mSubscribeDialog;
    /**
     * Bound to the main looper so results from the IO thread touch the UI there.
     */
    private Handler mUIHandler;

    public SubscribeInterceptor(Context context) {
        this.mContext = context;
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean intercept(Node<GameInfo> nextNode) {
        GameInfo gameInfo = nextNode.getData();
        // online == 2: game is only open for subscription
        if (gameInfo.online == 2) {
            Set<String> alreadySuccess = getAlreadySuccess(mContext);
            //预约成功
            if (alreadySuccess == null) {
                alreadySuccess = getAlreadySuccess(mContext);
            }
            // An already-subscribed game returns true quietly, with no dialog.
            final boolean isFind = (alreadySuccess != null && alreadySuccess.contains(gameInfo.packageName));
            if (!isFind) {
                showSubscribeDialog(gameInfo);
            }

            return true;
        } else {
            return nextNode.accept(gameInfo);
        }
    }

    /**
     * 预约弹窗
     *
     * @param gameInfo
     */
    public void showSubscribeDialog(GameInfo gameInfo) {
        mSubscribeDialog = new SubscribeDialog(mContext, gameInfo);
        mSubscribeDialog.setOnSubscribeClick(new SubscribeDialog.OnSubscribeClick() {
            @Override
            public void onClick(String phoneNumber, GameInfo gameInfo) {
                // The loading dialog is created on first use and reused. The isShowing check keeps
                // repeated clicks from showing it again.
                if (mLoadingDialog == null) {
                    mLoadingDialog = new CustomPsDialog(mContext);
                }
                if (!mLoadingDialog.isShowing()) {
                    mLoadingDialog.show(ResourceUtil.getString(mContext, "requesting"));
                }
                // Asynchronous: both dialogs stay up until the posted callback runs hideSubscribe.
                sendSubscribeAys(mContext, phoneNumber, gameInfo.packageName);
            }
        });
        mSubscribeDialog.show();
    }

    public void sendSubscribeAys(Context context, String phoneNumber, String appPackageName) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // A blocking network call kept off the main thread. It uses the mContext field
                // rather than the context parameter.
                final String mesaage = sendSubscribe(mContext, phoneNumber, appPackageName);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mesaage, Toast.LENGTH_SHORT).show();
                        // Dismisses mSubscribeDialog, which is the most recently created subscribe
                        // dialog.
                        hideSubscribe();
                    }
                });
            }
        });
    }

    public void hideSubscribe() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mSubscribeDialog.dismiss();
    }

    public static String sendSubscribe(final Context context, String phoneNumber, String appPackageName) {
        String url = "https://api.example/" + "assistantPoint.php";
        JSONObject json = new JSONObject();
        String message;
        try {
            GameInfoUtil.fillCommParm(context, json);
            json.put("phoneNumber", phoneNumber);
            json.put("gameId", 0);
            json.put("pkg", appPackageName);
            json.put("productId", 2);
            LogUtil.d(TAG, "params.toString():" + json.toString());
            LogUtil.d(TAG, "url:" + url);
            String response = NetUtils.postNoerpt(url, json.toString());
            LogUtil.d(TAG, response);
            JSONObject resposeJson = new JSONObject(response);
            // The server's message becomes the toast text. code defaults to -1 when absent, so a
            // reply without it counts as not subscribed.
            message = resposeJson.optString("message");
            int code = resposeJson.optInt("code", -1);
            if (code == 0) {
                //预约成功
                final Set<String> alreadySuccess = getAlreadySuccess(context);
                // This is a rough cap. With 301 stored entries, one entry, whichever the iterator
                // yields first, is removed before the add, leaving 301 again. Re-adding a package
                // that is already stored has no effect on size.
                if (alreadySuccess.size() > 300) {
                    Iterator<String> it = alreadySuccess.iterator();
                    if (it.hasNext()) {
                        it.remove();
                    }
                }
                alreadySuccess.add(appPackageName);
                setSubscribeSuccess(context, alreadySuccess);
                //预约成功，刷新状态
                GameDecorate.sendAppUpdate(context, appPackageName);

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "sendSubscribe:" + e.getMessage());
            // Any exception, such as a failed request or unparsable JSON, swaps the message for
            // the subscribe_failure string and leaves the stored set unchanged.
            message = ResourceUtil.getString(context, "subscribe_failure");
        }
        return message;
    }

    public static void setSubscribeSuccess(Context paramContext, Set<String> paramSet) {
        if (paramSet != null) {
            // A null set is ignored. Otherwise it is both persisted and mirrored in memory.
            SpUtils.getInstance(paramContext, "subscribe").putSet("success", paramSet);
            GameInfoUtil.subscribedSet = paramSet;
        }
    }

    public static Set<String> getAlreadySuccess(Context paramContext) {
        // Returns an empty HashSet when nothing has been stored yet.
        return SpUtils.getInstance(paramContext, "subscribe").getSet("success", new HashSet<>());
    }
}
