/*
 * Intercepts games marked for pre-subscription so they never go further down the chain. Instead it
 * offers a subscribe dialog unless the package is already in the stored subscribed set. The
 * dialog's subscribe action shows a loading dialog and starts a background request. That request
 * posts to the server and, on success, records the package in shared preferences and in
 * GameInfoUtil.pkgSet. The result message is then shown as a toast on the main thread, and both
 * dialogs are closed.
 */
package com.galtenor.kxqp.ui.interceptor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.executor.BackgroundExecutor;
import com.galtenor.kxqp.download.decorate.GameDownloadHandler;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.dialog.LoadingDialog;
import com.galtenor.kxqp.ui.dialog.SubscribeDialog;
import com.galtenor.kxqp.util.GameInfoUtil;
import com.galtenor.kxqp.util.NetUtils;
import com.galtenor.kxqp.util.ServerUrls;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class SubscribeInterceptor implements Interceptor2<GameInfo> {

    private Context context;
    private Handler handler;
    private SubscribeDialog subscribeDialog;
    private LoadingDialog progressDialog;

    public SubscribeInterceptor(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean intercept(Chain<GameInfo> chain) {
        GameInfo info = chain.getRequest();
        // Items with online == 2 stop here whether or not a dialog is shown. Any other value is
        // passed on with chain.proceed.
        if (info.online == 2) {//预约，弹窗
            Set<String> subscribed = getSubscribed(context);
            if (subscribed == null) {
                subscribed = getSubscribed(context);
            }
            boolean isSubscribed = subscribed != null && subscribed.contains(info.packageName);
            if (!isSubscribed) {
                showSubscribeDialog(info);
            }
            return true;
        }
        return chain.proceed(info);
    }

    public void showSubscribeDialog(final GameInfo info) {
        subscribeDialog = new SubscribeDialog(context, info);
        subscribeDialog.setListener(new SubscribeDialog.SubscribeListener() {
            @Override
            public void onSubscribe(String phoneNumber, final GameInfo info) {
                // One loading dialog is created lazily and reused across subscribe taps. The
                // isShowing check avoids showing it twice.
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(context);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.showWithText(ResourceUtil.getString(context, "requesting"));
                }
                sendSubscribe(context, phoneNumber, info.packageName);
            }
        });
        subscribeDialog.show();
    }

    public void sendSubscribe(final Context context, final String phoneNumber,
                              final String packageName) {
        // The network call runs off the main thread. The toast and the dialog dismissal are posted
        // through the main-looper handler created in the constructor.
        BackgroundExecutor.runOnBackground(new Runnable() {
            @Override
            public void run() {
                String message = requestSubscribe(SubscribeInterceptor.this.context, phoneNumber, packageName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SubscribeInterceptor.this.context, message, Toast.LENGTH_SHORT).show();
                        dismissDialogs();
                    }
                });
            }
        });
    }

    public void dismissDialogs() {
        // The progress dialog may be null if no subscribe was ever started, so it is checked.
        // subscribeDialog is assumed to have been set by showSubscribeDialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        subscribeDialog.dismiss();
    }


    /**
     * Returns the text to show the user. This is the server's message, or a subscribe_failure
     * string if anything throws, such as a network or JSON parse error.
     */
    public static String requestSubscribe(Context context, String phoneNumber, String packageName) {
        JSONObject params = new JSONObject();
        String message = "";
        try {
            GameInfoUtil.fillCommonParams(context, params);
            params.put("phoneNumber", phoneNumber);
            params.put("gameId", 0);
            params.put("pkg", packageName);
            params.put("productId", 2);
            LogUtil2.d("SubscribeInterceptor", "params.toString():" + params.toString());
            LogUtil2.d("SubscribeInterceptor", "url:" + ServerUrls.assistantPointUrl);
            String response = NetUtils.postPlain(ServerUrls.assistantPointUrl, params.toString());
            LogUtil2.d("SubscribeInterceptor", response);
            JSONObject result = new JSONObject(response);
            message = result.optString("message");
            // A missing code defaults to -1, so only an explicit 0 counts as success and updates
            // local state.
            int code = result.optInt("code", -1);
            if (code == 0) {
                Set<String> set = getSubscribed(context);
                // Keeps the stored set bounded. At 301 entries one is removed, giving 300, and the
                // add brings it back to 301. The removed element is whatever the set's iterator
                // yields first, so it has no defined order.
                if (set.size() > 300) {
                    Iterator<String> iterator = set.iterator();
                    if (iterator.hasNext()) {
                        iterator.remove();
                    }
                }
                set.add(packageName);
                saveSubscribed(context, set);
                GameDownloadHandler.sendSingleAppUpdate(context, packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.d("SubscribeInterceptor", "sendSubscribe:" + e.getMessage());
            message = ResourceUtil.getString(context, "subscribe_failure");
        }
        return message;
    }

    /**
     * Writes to the "subscribe" preferences under key "success" and mirrors the set into
     * GameInfoUtil.pkgSet so both hold the same contents. A null set leaves both unchanged.
     */
    public static void saveSubscribed(Context context, Set<String> set) {
        if (set != null) {
            SpUtils.getInstance(context, "subscribe").putSet("success", set);
            GameInfoUtil.pkgSet = set;
        }
    }

    public static Set<String> getSubscribed(Context context) {
        // Falls back to a new empty HashSet when nothing is stored yet.
        return SpUtils.getInstance(context, "subscribe").getSet("success", new HashSet<String>());
    }
}
