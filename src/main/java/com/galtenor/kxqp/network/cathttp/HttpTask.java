package com.galtenor.kxqp.network.cathttp;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a call on the pool and hands its response, or the failing request and its exception, to
 * the callback on the thread that the mode names.
 */
public class HttpTask implements Runnable {

    private final HttpCall call;
    private final Callback callback;
    private final IRequestHandler requestHandler;
    private final int mode;

    public HttpTask(HttpCall call, Callback callback, IRequestHandler requestHandler) {
        this(call, callback, requestHandler, IResponseHandler.RESPONSE_IN_MAIN);
    }

    public HttpTask(HttpCall call, Callback callback, IRequestHandler requestHandler, int mode) {
        this.call = call;
        this.callback = callback;
        this.requestHandler = requestHandler;
        this.mode = mode;
    }

    @Override
    public void run() {
        Runnable outcome;
        try {
            Response response = requestHandler.handlerRequest(call);
            outcome = () -> callback.onResponse(response);
        } catch (Exception e) {
            outcome = () -> callback.onFail(call.request, e);
        }
        if (call.cancel() || callback == null) {
            return;
        }
        if (mode == IResponseHandler.RESPONSE_IN_NETWORK) {
            outcome.run();
        } else {
            new Handler(Looper.getMainLooper()).post(outcome);
        }
    }
}
