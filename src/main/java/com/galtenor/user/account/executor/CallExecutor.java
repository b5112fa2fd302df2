/*
 * Runs one Retrofit call synchronously and returns a ResponseData instead of throwing, turning
 * HTTP errors and exceptions into a failure result. The call must be supplied through setCall
 * before execute.
 */
package com.galtenor.user.account.executor;

import android.content.Context;
import android.util.Log;

import com.galtenor.user.account.data.ResponseData;

import retrofit2.Call;
import retrofit2.Response;

public class CallExecutor<R> implements IExecutor<ResponseData<R>> {
    private final String TAG = "CallExecutor";
    private Context mContext;
    private Call<ResponseData<R>> call;
    public static final int DEFAULT_FAILURE_CODE = -1;

    /**
     * Holds the application context when one exists rather than the given context itself.
     */
    public CallExecutor(Context context) {
        if (context.getApplicationContext() == null) {
            mContext = context;
        } else {
            mContext = context.getApplicationContext();
        }
    }

    public void setCall(Call<ResponseData<R>> call) {
        this.call = call;
    }

    @Override
    public ResponseData<R> execute() {
        Log.i(TAG, "CallExecutor/execute() called with: thread = [" + Thread.currentThread() + "], call = [" + call + "]");
        // Defaults are code -1 and "server_wrong". A successful response with a body replaces the
        // whole object, and a success with a null body keeps the defaults. An HTTP error keeps -1
        // with the status message. A thrown exception, including from a null call or a call
        // already executed, keeps -1 with the exception text.
        ResponseData<R> responseData = new ResponseData<>();
        responseData.code = DEFAULT_FAILURE_CODE;
        responseData.msg = getErrorMessage();
        try {
            Response<ResponseData<R>> execute = call.execute();
            Log.e(TAG, "CallExecutor/execute code:" + execute.code());
            if (execute.isSuccessful()) {
                //成功
                if (execute.body() != null) {
                    responseData = execute.body();
                }
            } else {
                //失败
                responseData.msg = execute.message();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "CallExecutor/execute:" + e.toString());
            responseData.msg = e.toString();
        }
        return responseData;

    }

    public String getErrorMessage()
    {
        return "server_wrong";
    }
}
