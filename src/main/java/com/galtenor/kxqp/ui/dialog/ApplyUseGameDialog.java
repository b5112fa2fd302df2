/*
 * Dialog that asks the user for a game name and submits it to a server. The OK button runs
 * callback.sure, which validates the input and posts the request on an I/O thread. It then
 * decrypts and parses the reply, and shows the result and dismisses on the UI thread. The callback
 * is assigned in setContent, which BaseDialogFragment calls from onActivityCreated, so the same
 * object also drives the base class's back-key handling.
 */
package com.galtenor.kxqp.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mibelor.na.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.util.Decrypt;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.ResponseData;
import com.galtenor.kxqp.ui.interfaces.OnClickFilterListener;
import com.galtenor.kxqp.util.NetUtils;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请使用游戏
 */
public class ApplyUseGameDialog extends BaseDialogFragment {
    private static final String TAG = "ApplyUseGameDialog";
    /**
     * Code given to locally built failures; the UI step treats any non-zero code as a failure.
     */
    private static final int DEFAULT_FAILURE_CODE = 1;
    private EditText ed_apply_game_name;

    @Override
    public void setContent(FrameLayout pRootView) {
        // Stored in the inherited callback field so that BaseDialogFragment's key listener can
        // query forbidBack.
        callback = new Callback(mContext) {

            @Override
            public void sure() {
                final String content = ed_apply_game_name.getText().toString();
                // Empty input only shows a hint and keeps the dialog open. Whitespace-only text is
                // not empty and is sent.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(mContext, mContext.getString(R.string.waiting_input), Toast.LENGTH_SHORT).show();
                } else {
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            String url = "https://api.booster.example/rank/boost-report";
                            // The shared request parameters get the typed name added under "name";
                            // a JSONException only skips that field.
                            JSONObject jsonObject = GameUtil.getRequestParams(mContext);
                            try {
                                jsonObject.put("name", content);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String params = jsonObject.toString();
                            String response = NetUtils.post(url, params);
                            ResponseData<Object> responseData = new ResponseData<>();
                            // A missing response and a failed decrypt both produce code 1 with the
                            // server-busy text, so the UI step handles them like a server error.
                            if (response != null) {
                                String decryptedData = Decrypt.decrypt2(response, "utf-8");
                                LogUtil.d(TAG , "decrypt response:" + decryptedData);
                                if (decryptedData != null) {
                                    Gson gson = new Gson();
                                    // Gson returns null for empty input, which is why the UI step
                                    // checks finalResult for null.
                                    responseData = gson.fromJson(decryptedData, new TypeToken<ResponseData<Object>>() {
                                    }.getType());
                                } else {
                                    responseData.code = DEFAULT_FAILURE_CODE;
                                    responseData.msg = mContext.getString(R.string.server_busy);
                                }
                            } else {
                                responseData.code = DEFAULT_FAILURE_CODE;
                                responseData.msg = mContext.getString(R.string.server_busy);
                            }
                            // Copied into a local because responseData is reassigned and so can't
                            // be captured by the inner runnable.
                            ResponseData finalResult = responseData;

                            ThreadPool.ui(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-zero code shows the server's msg and code 0 shows
                                    // submit_success; the dialog is dismissed in both cases.
                                    if (finalResult == null || finalResult.code != 0) {
                                        String msg = finalResult != null ? finalResult.msg
                                                : mContext.getString(R.string.server_busy);
                                        Toast.makeText(mContext, " " + msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, R.string.submit_success, Toast.LENGTH_SHORT).show();
                                    }
                                    dismiss();
                                }
                            });
                        }
                    });
                }

            }

            @Override
            public void cancle() {
                dismiss();
            }

            @Override
            public boolean forbidBack() {
                // Back is swallowed, so the dialog closes only through its buttons or after a
                // submission.
                return true;
            }
        };

        View rootView = ResourceUtil.getLayout(mContext, "apply_use_game_dialog");
        pRootView.addView(rootView);
        ed_apply_game_name = rootView.findViewById(R.id.ed_apply_game_name);
        // Cancel dismisses directly instead of going through callback.cancle; both end in dismiss
        // here.
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickFilterListener() {
            @Override
            protected void onFilterClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.tv_ok).setOnClickListener(new OnClickFilterListener() {
            @Override
            protected void onFilterClick(View v) {
                callback.sure();
            }
        });
    }
}
