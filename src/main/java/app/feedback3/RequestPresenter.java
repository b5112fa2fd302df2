/*
 * Sends a non-empty message to the register URL inside a ThreadPool.io task, then hands the
 * response to a ThreadPool.mainThread task that parses it as JSON and reports to the
 * TextProgressListener. A flag of 1 reports the rid through onProgress, and any other flag reports
 * the msg text through onText. An empty message, an empty response or a parse failure each report
 * onError. detach does nothing.
 */
package app.feedback3;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

import account.dialog.ApiConfig;
import account.dialog.HttpUtil;

import app.callback2.MessageListener;
import app.callback2.TextProgressListener;

import org.json.JSONObject;

public class RequestPresenter implements MessageListener {
    public Context context;
    public TextProgressListener callback;

    public RequestPresenter(Context context, TextProgressListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onMessage(String message) {
        // A null or empty message reports onError at once, and no request is made.
        if (TextUtils.isEmpty(message)) {
            callback.onError();
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String response = HttpUtil.postAuto(ApiConfig.registerUrl, message);
                new StringBuilder().append("run: response::").append(response);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(response)) {
                            callback.onError();
                            return;
                        }
                        try {
                            JSONObject jSONObject = new JSONObject(response);
                            // A missing or non-numeric flag defaults to -1 and takes the onText
                            // path. For example, {"flag":1,"rid":42} gives onProgress(42), while
                            // {"flag":0} gives onText("").
                            int flag = jSONObject.optInt("flag", -1);
                            if (flag == 1) {
                                // Without a rid key, optInt returns 0, so onProgress(0) is still
                                // called.
                                int rid = jSONObject.optInt("rid");
                                callback.onProgress(rid);
                                return;
                            }
                            // A missing msg becomes the empty string, so onText always receives a
                            // non-null value.
                            String msg = jSONObject.has("msg") ? jSONObject.optString("msg") : "";
                            callback.onText(msg);
                        } catch (Exception e) {
                            new StringBuilder().append("run: JSONException:").append(e.toString());
                            e.printStackTrace();
                            // Malformed JSON lands here, so the caller gets onError rather than an
                            // exception.
                            callback.onError();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void detach() {

    }
}
