package presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.feedback.impl.interact.data.CDNData;
import com.android.feedback.impl.interact.data.ResponseFeedback;
import com.android.feedback.impl.interact.data.ResponseToken;
import com.android.feedback.impl.request.FeedbackRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.feedback.ui.FeedbackView;
import app.feedback.ui.SubmitCallback;
import app.feedback2.FeedbackUploader;

/**
 * The feedback screen's presenter: uploads the chosen images with a token from the upload-token
 * URL, then sends the request to the commit URL; the result goes back to the view on the main
 * thread.
 */
public class DefaultPresenter implements SubmitCallback {
    private static final int IMAGE_UPLOAD_RETRY_TIME = 3;
    private final FeedbackView view;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DefaultPresenter(FeedbackView view) {
        this.view = view;
    }

    @Override
    public void fetchIssueTypes(String url) {
        new Thread(() -> {
            FeedbackUploader.HttpResult result = FeedbackUploader.postJson(url, "{}", true);
            main.post(() -> view.showError(result.body));
        }).start();
    }

    @Override
    public void submitFeedback(FeedbackRequest request, List<String> imagePaths) {
        view.submit();
        List<String> paths = new ArrayList<>(imagePaths);
        new Thread(() -> {
            List<String> pictures = new ArrayList<>();
            for (String path : paths) {
                String link = uploadImage(request, path);
                if (!TextUtils.isEmpty(link)) {
                    pictures.add(link);
                }
            }
            request.pictures = pictures;
            JSONObject json = view.attachDeviceInfo(request.toJson());
            ResponseFeedback response = FeedbackUploader.sendFeedback(request.extraInfo, json.toString(),
                    request.hasExtra, request.extraParams);
            main.post(() -> view.showResult(response != null && response.code == 0,
                    response == null ? null : response.msg));
        }).start();
    }

    /** The image's link (the token's domain and the stored key), or null when every try failed. */
    private String uploadImage(FeedbackRequest request, String path) {
        if (TextUtils.isEmpty(request.extraNote)) {
            return null;
        }
        for (int i = 0; i < IMAGE_UPLOAD_RETRY_TIME; i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("userid", request.uniqueId);
            } catch (Exception e) {
                continue;
            }
            ResponseToken.TokenInfo token = FeedbackUploader.fetchTokenInfo(request.extraNote, obj.toString(), request.hasExtra);
            if (token != null) {
                CDNData cdn = FeedbackUploader.uploadImage(String.valueOf(request.uniqueId), token.token, token.upload, path, "feedback");
                if (cdn != null) {
                    return token.domain + cdn.key;
                }
            }
        }
        return null;
    }
}
