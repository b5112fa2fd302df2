/*
 * Turns user-account HTTP calls into Response values: binding a phone, checking login state,
 * loading and updating profile fields, requesting an SMS code and uploading a head image. Each
 * method blocks on NetworkUtils, parses the JSON reply and maps failures to Response.error with
 * code 1, using a string resource where a Context is available. uploadHeadImage chains the others:
 * it caches the bitmap as a file, uploads it through HeadImageUploadTask on a thread pool, then
 * sends the resulting URL through updateUserInfo. One shared instance is handed out by
 * getInstance.
 */
package app.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.feedback.impl.interact.data.CDNData;
import com.android.feedback.impl.interact.data.ResponseToken;
import com.mibelor.na.R;
import com.galtenor.kxqp.domain.DomainManager;
import com.galtenor.kxqp.ui.data.model.UserInfo;
import com.galtenor.kxqp.ui.repository.Response;
import com.galtenor.kxqp.util.FileUtil;

import account.dialog.ApiConfig;
import account.dialog.UserManager;
import account.dialog.XorCodec;
import app.feedback2.FeedbackUploader;
import app.log.Logger;
import app.util.EncryptUtil;
import app.util.NetworkUtils;
import app.util.ServerUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRepository {
    private static final String TAG = "UserInfoRepository";

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    public static volatile UserRepository instance;

    public static UserRepository getInstance() {
        if (instance == null) {
            synchronized (UserRepository.class) {
                if (instance == null) {
                    instance = new UserRepository();
                }
            }
        }
        return instance;
    }

    /**
     * With a null context, the login check and rid are both skipped and only the phone is sent.
     * rid is added only when it is non-empty and not "0". The server's code and msg pass through
     * unchanged, with data turned back into a string.
     */
    public Response<String> bindPhone(Context context, String phone) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("phone", phone);
            if (context != null) {
                if (!UserManager.isLoggedIn(context)) {
                    return Response.error(1, context.getString(R.string.not_login));
                }
                String rid = UserManager.getUserId(context);
                if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
                    postData.put("rid", rid);
                }
            }
            String realUrl = ServerUrls.MODIFY_PHONE_URL;
            String response = NetworkUtils.postPlain(realUrl, postData.toString());
            Logger.d(TAG, "boundPhoneNum response::" + response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject resJson = new JSONObject(response);
                int code = resJson.optInt("code");
                String msg = resJson.optString("msg");
                JSONObject data = resJson.optJSONObject("data");
                return new Response<>(code, data == null ? null : data.toString(), msg, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(1, e);
        }
        // Reached only for an empty reply. When context is null, a literal message is used instead
        // of the resource.
        return Response.error(1, context != null ? context.getString(R.string.server_error) : "server error");
    }

    /**
     * Sends the stored phone, with veriStr set to the encrypted current time in milliseconds. Any
     * non-empty reply is returned raw and unparsed as a success, so the caller must interpret it.
     */
    public Response<String> checkLoginState(Context context) {
        try {
            JSONObject postData = NetworkUtils.buildPostParams(context);
            postData.put("userName", UserManager.getInstance().getPhone(context));
            postData.put("veriStr", EncryptUtil.encrypt(System.currentTimeMillis() + "" ));
            String response = NetworkUtils.postAuto(ApiConfig.DIFF_LOGIN_URL, postData.toString());
            Logger.d(TAG, "checkLoginState response::" + response);
            if (!TextUtils.isEmpty(response)) {
                return Response.success(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(1, e);
        }
        return Response.error(1, context.getString(R.string.server_error));
    }

    /**
     * Requires login. Only code 0 counts as success: UserInfo is then filled from data, falling
     * back to phoneNum when phone is empty. A non-zero code returns that code and the server's
     * msg. A code-0 reply without a data object throws inside the try and comes back as error 1.
     */
    public Response<UserInfo> getUserInfo(Context context) {
        if (!UserManager.isLoggedIn(context)) {
            return Response.error(1, context.getString(R.string.not_login));
        }
        final UserInfo userInfo = new UserInfo();
        JSONObject object = new JSONObject();
        try {
            // A failed put only drops rid; the request is still sent.
            object.put("rid", UserManager.getUserId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postData =  object.toString();
        Logger.d(TAG, "getUserInfo = " + postData);
        String response = NetworkUtils.postPlain(ServerUrls.USER_INFO_URL, postData);
        if (!TextUtils.isEmpty(response)) {
            Logger.d(TAG, "onSuccess: rawResponse = " + response);
            try {
                JSONObject resJson = new JSONObject(response);
                int code = resJson.optInt("code");
                if (code == 0) {
                    JSONObject data = resJson.optJSONObject("data");
                    userInfo.nickname = data.optString("nickname");
                    userInfo.phone = data.optString("phone");
                    if (TextUtils.isEmpty(userInfo.phone)) {
                        userInfo.phone = data.optString("phoneNum");
                    }
                    userInfo.regtime = data.optString("regtime");
                    userInfo.headicon = data.optString("headicon");
                    userInfo.birthday = data.optString("birthday");
                    userInfo.sex = data.optInt("sex");
                    return Response.success(userInfo);
                } else {
                    String msg = resJson.optString("msg");
                    return Response.error(code, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(TAG, "json exception");
                return Response.error(1, e);
            }
        } else {
            Logger.d(TAG, "server return empty");
        }
        return Response.error(1, context.getString(R.string.server_error));
    }

    /**
     * The reply is decoded with XorCodec before parsing. Success needs status "1" and flag "0",
     * where a missing flag counts as "0", and returns the server's code field. Flags 1 and 2 map
     * to their own prompts. Any other status or flag falls through to the generic send-failure
     * message.
     */
    public Response<String> requestPhoneVerifyCode(Context context, String phoneNum, int position) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("phoneNum", phoneNum);
            postData.put("position", position);
            String data = NetworkUtils.postAuto(ApiConfig.SEND_SMS_URL, postData.toString());
            data = XorCodec.xorDecode(data, "RESPONSE_KEY_PLACEHOLDER", "utf-8");
            Logger.d(TAG, "handleResponse: data received::" + !TextUtils.isEmpty(data));
            if (!TextUtils.isEmpty(data)) {
                JSONObject resJson = new JSONObject(data);
                if (TextUtils.equals(resJson.optString("status", "0"), "1")) {
                    String flag = resJson.optString("flag", "0");
                    if (TextUtils.equals(flag, "0")) {
                        return Response.success(resJson.optString("code"));
                    } else if (TextUtils.equals(flag, "1")) {
                        return Response.error(1, context.getString(R.string.reset_phone_verify_code_time_limit_prompt));
                    } else if (TextUtils.equals(flag, "2")) {
                        return Response.error(1, context.getString(R.string.reset_phone_verify_code_not_available_prompt));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(1, e);
        }
        return Response.error(1, context.getString(R.string.reset_phone_verify_code_sent_failed_prompt));
    }

    /**
     * Only non-empty strings and a positive sex are sent, with sex sent as a string. If none are
     * set, it returns an error without calling the server. userid is added after that check, so it
     * does not count toward it. Example: updateUserInfo(ctx, null, 0, null, url, null) sends only
     * header and userid.
     */
    public Response<String> updateUserInfo(Context context, String nickname, int sex, String birthday, String headImage, String signature) {
        try {
            JSONObject object = new JSONObject();
            if (!TextUtils.isEmpty(headImage)) {
                object.put("header", headImage);
            }
            if (!TextUtils.isEmpty(signature)) {
                object.put("signature", signature);
            }
            if (!TextUtils.isEmpty(nickname)) {
                object.put("nickname", nickname);
            }
            if (sex > 0) {
                object.put("sex", String.valueOf(sex));
            }
            if (!TextUtils.isEmpty(birthday)) {
                object.put("birthday", birthday);
            }
            if (object.length() == 0) {
                return Response.error(1,"did not set params");
            }
            object.put("userid", UserManager.getUserId(context));
            String postData =  object.toString();
            Logger.d(TAG, "updateUserInfo requestData: " + postData);
            String response = NetworkUtils.postPlain(ServerUrls.UPDATE_USER_INFO_URL, postData);
            Logger.d(TAG, "updateUserInfo response::" + response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject resJson = new JSONObject(response);
                int code = resJson.optInt("code");
                String msg = resJson.optString("msg");
                JSONObject data = resJson.optJSONObject("data");
                return new Response<>(code, data == null ? null : data.toString(), msg, null);
            }
        } catch (Exception e){
            e.printStackTrace();
            return Response.error(1, e);
        }
        return Response.error(1, context.getString(R.string.save_failed));
    }

    public Response<String> uploadHeadImage(Context context, Bitmap bitmap) {
        String userId = UserManager.getUserId(context);
        File uploadFile;
        String cachePath = "headimage";
        String filename = "headimage";
        // The name is a plain concatenation with no separator. For example, user 42 at time 1000
        // gives headimage421000.jpg.
        filename += userId + String.valueOf(System.currentTimeMillis()) + ".jpg";
        uploadFile = FileUtil.cacheBitmap(context, bitmap, cachePath, filename);
        if (uploadFile == null) {
            return Response.error(1, context.getString(R.string.local_wrong));
        }
        //2.上传并返回头像url
        List<String> filePaths = new ArrayList<>();
        filePaths.add(uploadFile.getAbsolutePath());
        String checkedTokenUrl = DomainManager.getInstance(context).checkUrl(ServerUrls.UPLOAD_TOKEN_URL);
        List<String> upLoadImages = uploadImages(checkedTokenUrl, userId, filePaths);
        // Only the first uploaded URL is used. It is saved as header through updateUserInfo, and
        // on success that URL is returned. An empty upload list or a failed update both give the
        // image-upload-failure error.
        if (upLoadImages != null && !upLoadImages.isEmpty()) {
            String url = upLoadImages.get(0);
            Logger.d(TAG, "uploadImage url:" + url);
            //3.根据头像url向请求后台，返回是否修改成功
            Response<String> updateHeadResult = updateUserInfo(context, null, 0, null, url, null);
            if (updateHeadResult.isSuccessful()) {
                return Response.success(upLoadImages.get(0));
            }
        }
        return Response.error(1, context.getString(R.string.image_upload_failure));
    }


    /**
     * Submits one HeadImageUploadTask per path to a new cached pool, then waits on each Future in
     * submission order. The returned URLs therefore follow input order, with failed or empty
     * results skipped. An empty collection returns an empty list without creating a pool.
     */
    public final List<String> uploadImages(String tokenUrl, String userId, Collection<String> data) {
        List<String> urls = new ArrayList<>();
        if (data.size() > 0) {
            ExecutorService executorService = Executors.newCachedThreadPool();
            List<Future<String>> futures = new ArrayList<>();
            for (String filePath : data) {
                HeadImageUploadTask task = new HeadImageUploadTask(tokenUrl, userId, filePath);
                Future<String> future = executorService.submit(task);
                futures.add(future);
            }
            for (Future<String> future : futures) {
                try {
                    String url = future.get();
                    if (!TextUtils.isEmpty(url)) {
                        urls.add(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            executorService.shutdown();
        }
        return urls;
    }

    /**
     * Non-static inner class, so each task is tied to a UserRepository instance. It returns the
     * uploaded image URL, or null.
     */
    public class HeadImageUploadTask implements Callable<String> {
        public String imagePath;
        public String userId;
        public String tokenUrl;

        public HeadImageUploadTask(String tokenUrl, String userId, String imagePath) {
            this.tokenUrl = tokenUrl;
            this.userId = userId;
            this.imagePath = imagePath;
        }

        @Override
        public String call() {
            // A missing path or token URL yields null at once, and uploadImages drops that result.
            if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(tokenUrl)) {
                return null;
            }
            // Makes up to 3 attempts, and a JSON failure also uses up an attempt. Each attempt
            // fetches a fresh token and uploads, returning domain plus key on the first success.
            // Example: domain d/ and key k.jpg give d/k.jpg.
            for (int i = 0; i < 3; ++i) {
                JSONObject object = new JSONObject();
                try {
                    object.put("userid", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                String postData = object.toString();
                ResponseToken.TokenInfo token = FeedbackUploader.fetchToken(tokenUrl, postData);
                if (token != null) {
                    CDNData cdnData = FeedbackUploader.uploadImage(userId, token.token, token.upload, imagePath, "headicon");
                    if (cdnData != null) {
                        return token.domain + cdnData.key;
                    }
                }
            }
            return null;
        }
    }
}
