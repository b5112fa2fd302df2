/*
 * Runs the feedback screen's network work off the main thread and returns every result to the view
 * on the main looper. initData fetches the issue types, and the callback hides the loader and
 * passes the response on. sendFeedbackNew calls beforeCommit first. A worker thread then uploads
 * the images in parallel, puts the returned URLs into the request, lets the view amend the JSON,
 * posts it and reports afterCommit.
 */
package com.galtenor.feedback.impl.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.feedback.impl.ContractFeedback;
import com.galtenor.feedback.impl.FeedbackCallback;
import com.galtenor.feedback.impl.interact.UserInteract;
import com.galtenor.feedback.impl.interact.data.CDNData;
import com.galtenor.feedback.impl.interact.data.ResponseFeedback;
import com.galtenor.feedback.impl.interact.data.ResponseToken;
import com.galtenor.feedback.impl.interact.data.Result;
import com.galtenor.feedback.impl.request.FeedbackRequest;
import com.galtenor.feedback.impl.utils.FeedbackUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class PresenterFeedback implements ContractFeedback.OPresenter {

    private static final String TAG = "PresenterFeedback";
    protected ContractFeedback.OView mView;
    protected Context mContext;
    /**
     * Each image gets at most this many token-and-upload attempts; the first attempt that gets a
     * CDN response ends the loop.
     */
    private static final int IMAGE_UPLOAD_RETRY_TIME = 3;

    public PresenterFeedback(ContractFeedback.OView view) {
        this.mView = view;
        this.mContext = mView.getContext();
    }

    @Override
    public void initData(final String url) {
        new Thread() {
            @Override
            public void run() {
                FeedbackUtil.queryFeedbackIssueTypes(url, mContext, new MyFeedbackCallback());
            }
        }.start();
    }

    @Override
    public void sendFeedbackNew(final FeedbackRequest request, final Collection<String> images) {
        mView.beforeCommit();
        new Thread(){
            @Override
            public void run() {
                final Result result = doInBackGroundNew(request, images);
                // View callbacks must run on the UI thread, so the result is posted through a
                // handler bound to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result means the commit request got no response, so it is
                        // reported as a failure with no message.
                        if (result == null) {
                            mView.afterCommit(false, null);
                        } else {
                            mView.afterCommit(result.isSuccess(), result.getMessage());
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Uploads all images at the same time and returns the keys that came back. An empty collection
     * skips the pool and yields an empty list.
     */
    private List<String> uploadImagesToQiniu(FeedbackRequest request, Collection<String> images) {
        List<String> pictures = new ArrayList<String>();
        if (images.size() > 0) {
            ExecutorService executorService = Executors.newCachedThreadPool();
            List<Future<String>> futures = new ArrayList<Future<String>>();
            for (String img : images) {
                Future<String> future = executorService.submit(new UploadImageTask(request.urlUploadPic, request.rid, img));
                futures.add(future);
            }
            String key = null;
            // get blocks on each future in submission order. With images A, B, C where B fails,
            // the list is [urlA, urlC]; a thrown exception or an empty key just drops that image.
            for (Future<String> future : futures) {
                try {
                    key = future.get();
                    if (!TextUtils.isEmpty(key)) {
                        pictures.add(key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            executorService.shutdown();
        }
        return pictures;
    }

    private  Result doInBackGroundNew(FeedbackRequest request, Collection<String> images) {
        Result result;
        List<String> pictures = uploadImagesToQiniu(request, images);
        request.picture = pictures;
        // The view gets the fully filled JSON and may return a changed object; its string form is
        // what gets logged and posted.
        String jsonStr = mView.onCommit(request.toJSONObject()).toString();
        Log.i(TAG, jsonStr);
        ResponseFeedback response = UserInteract.sendFeedBack(request.urlOpinionCommit, jsonStr);
        if(response != null) {
            result = new Result();
            // Only a response code of exactly 0 counts as success; the server's msg is passed on
            // in both cases.
            result.setSuccess(response.code == 0);
            result.setMessage(response.msg);
        } else {
            return null;
        }
        return result;
    }

    @Override
    public void sendFeedback(String text, String rid, String url1, String url2) {}

    /**
     * Uploads one image on the pool and returns its URL or null. The request's rid is passed in as
     * userId.
     */
    class UploadImageTask implements Callable<String> {

        String urlUpload;
        String userId;
        String path;

        UploadImageTask(String urlUpload, String userId, String path) {
            this.urlUpload = urlUpload;
            this.userId = userId;
            this.path = path;
        }

        @Override
        public String call() {
            String resultStr = null;
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(urlUpload)) {
                for (int i = 0; i < IMAGE_UPLOAD_RETRY_TIME; i++) {
                    String json = null;
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("userid", userId);
                        json = obj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // A new token is requested on every attempt, so a failed token fetch and a
                    // failed upload each use up one of the tries.
                    ResponseToken.TokenInfo tokenInfo = UserInteract.getUploadToken(urlUpload, json);
                    if (tokenInfo != null) {
                        CDNData response = UserInteract.uploadImage(userId, tokenInfo.token, tokenInfo.upload, path, "feedback");
                        if (response != null) {
                            // The token's domain string and the returned key are joined directly:
                            // domain "d/" plus key "k" gives "d/k".
                            resultStr = tokenInfo.domain + response.key;
                            break;
                        }
                    }
                }
            }
            return resultStr;
        }
    }

    /**
     * Both outcomes hide the loader on the main looper and call onFetchIssueTypes; a failure
     * passes null, so the view has one entry point.
     */
    class MyFeedbackCallback implements FeedbackCallback {

        @Override
        public void onSucceed(final String response) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mView.hideLoading();
                    mView.onFetchIssueTypes(response);
                }
            });
        }

        @Override
        public void onFailed() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mView.hideLoading();
                    mView.onFetchIssueTypes(null);
                }
            });
        }
    }
}
