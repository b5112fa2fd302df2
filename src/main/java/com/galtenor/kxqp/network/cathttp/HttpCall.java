/*
 * Wraps one request and its client config, and runs it through a RequestHandler on the shared
 * HttpThreadPool. execute submits a SyncTask and returns its result, turning thread failures into
 * a built 400 response. enqueue and executeCallBack wrap an HttpTask in a FutureTask and return at
 * once; executeCallBack also passes the RESPONSE_IN_NETWORK mode to HttpTask. The cancel flag is
 * set from outside and only read back by cancel().
 */
package com.galtenor.kxqp.network.cathttp;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class HttpCall implements Call {

    final Request request;

    private IRequestHandler requestHandler;

    final CatHttpClient.Config config;

    private boolean cancel;

    public HttpCall(CatHttpClient.Config config, Request request) {
        this.config = config;
        this.request = request;
        this.requestHandler = new RequestHandler();
    }

    class SyncTask implements Callable<Response> {

        @Override
        public Response call() throws IOException, KeyManagementException, NoSuchAlgorithmException{
            // Passes the outer call itself, so the handler reaches this call's request and config.
            return  requestHandler.handlerRequest(HttpCall.this);
        }
    }

    @Override
    public Response execute(){
        try {
            // 会阻塞调用线程，所以建议在子线程使用execute()
            return HttpThreadPool.getInstance().submit(new SyncTask());
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return new Response.Builder().code(400).message("线程异常中断")
                .body(new ResponseBody(null)).build();
    }

    @Override
    public void enqueue(Callback callback) {
        HttpTask httpTask = new HttpTask(this, callback, requestHandler);
        FutureTask<Object> task = new FutureTask<>(httpTask, null);
        HttpThreadPool.getInstance().execute(task);
    }

    @Override
    public void executeCallBack(Callback callback) {
        HttpTask httpTask = new HttpTask(this, callback, requestHandler, IResponseHandler.RESPONSE_IN_NETWORK);
        FutureTask<Object> task = new FutureTask<>(httpTask, null);
        HttpThreadPool.getInstance().execute(task);
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public boolean cancel() {
        return this.cancel;
    }
}
