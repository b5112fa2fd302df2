/*
 * Wraps the signed-in user's account calls as blocking HTTP posts: fetching and updating profile
 * fields, uploading a head image, sending an SMS code, binding a phone number and checking login
 * state. Each call returns a Response that carries either a parsed value or an error code with a
 * message. One lazily created instance is shared through getInstance. It keeps no per-user state
 * and reads the user id from UserUtil on each call. uploadImage passes a cached bitmap file to the
 * private parallel upload helper, which runs one UploadImageTask per path, then stores the
 * returned URL through updateUserInfo; every method blocks its calling thread until the round trip
 * ends.
 */
package com.galtenor.kxqp.ui.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.mibelor.na.R;
import com.galtenor.feedback.impl.interact.UserInteract;
import com.galtenor.feedback.impl.interact.data.CDNData;
import com.galtenor.feedback.impl.interact.data.ResponseToken;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.ui.data.model.UserInfo;
import com.galtenor.kxqp.util.AES;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.NetUtils;
import com.galtenor.user.account.util.Decrypt;
import com.galtenor.user.account.util.UserUtil;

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

public class UserInfoRepository {
    /**
     * volatile makes a thread that reads a non-null value also see a fully constructed object,
     * which the unlocked first check in getInstance depends on.
     */
    private static volatile UserInfoRepository mInstance;
    private static final String TAG = "UserInfoRepository";
    private UserInfoRepository(){}

    public static UserInfoRepository getInstance() {
        if (mInstance == null) {
            synchronized (UserInfoRepository.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (mInstance == null ) {
                    mInstance = new UserInfoRepository();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取用户信息
     */
    public Response<UserInfo> getUserInfo(Context context) {
        // A logged-out user gets error code 1 with a localized message, and no request is sent.
        if (!UserUtil.getLoginStatus(context)) {
            return Response.error(1, context.getString(R.string.not_login));
        }
        UserInfo userInfo = new UserInfo();
        JSONObject jsonObject = new JSONObject();
        // A put failure is only logged, and the request still goes out with whatever the object
        // holds.
        try {
            jsonObject.put("rid", UserUtil.getRid(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        LogUtil.d(TAG, "getUserInfo = " + data);
        // A null or empty body skips parsing and falls through to the server_error result at the
        // end.
        String rawResponse = NetUtils.postNoerpt("https://api.vendor.example/boost/userinfo", data);
        if (!TextUtils.isEmpty(rawResponse)) {
            LogUtil.d(TAG, "onSuccess: rawResponse = " + rawResponse);
            try {
                JSONObject response = new JSONObject(rawResponse);
                // optInt yields 0 when "code" is missing, so a body without a code is treated as
                // success.
                int errcode = response.optInt("code");
                if (errcode == 0) {
                    // If "data" is absent this is null, and the next line throws; the catch below
                    // turns that into error(1, e).
                    JSONObject jsonObject1 = response.optJSONObject("data");
                    userInfo.nickname = jsonObject1.optString("nickname");
                    userInfo.phone = jsonObject1.optString("phone");
                    // optString returns an empty string for a missing key, so the phone falls back
                    // to the "phoneNum" key when "phone" is empty or absent.
                    if (TextUtils.isEmpty(userInfo.phone)) {
                        userInfo.phone = jsonObject1.optString("phoneNum");
                    }
                    userInfo.regtime = jsonObject1.optString("regtime");
                    userInfo.headicon = jsonObject1.optString("headicon");
                    userInfo.birthday = jsonObject1.optString("birthday");
                    userInfo.sex = jsonObject1.optInt("sex");
                    return Response.success(userInfo);
                } else {
                    // A non-zero server code and its "msg" are passed through unchanged.
                    return Response.error(errcode, response.optString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, "json exception");
                return Response.error(1, e);
            }
        }
        LogUtil.d(TAG, "server return empty");
        return Response.error(1, context.getString(R.string.server_error));
    }

    /**
     * 更新用户信息
     * @param nickname 用户昵称
     * @param sex      用户性别
     * @param birthday 生日日期
     * @param headicon 头像url
     * @param signature 签名
     */
    public Response<String> updateUserInfo(Context context, String nickname,
                                           int sex, String birthday, String headicon, String signature) {
        // Only non-empty strings and a positive sex are sent, so callers pass null or 0 for fields
        // that should stay unchanged; uploadImage, for example, passes only headicon, which goes
        // out under the key "header".
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(headicon)) {
                jsonObject.put("header", headicon);
            }
            if (!TextUtils.isEmpty(signature)) {
                jsonObject.put("signature", signature);
            }
            if (!TextUtils.isEmpty(nickname)) {
                jsonObject.put("nickname", nickname);
            }
            if (sex > 0) {
                jsonObject.put("sex", String.valueOf(sex));
            }
            if (!TextUtils.isEmpty(birthday)) {
                jsonObject.put("birthday", birthday);
            }
            // This check runs before userid is added, so a call with nothing to change returns an
            // error without any request.
            if (jsonObject.length() == 0) {
                return Response.error(1, "did not set params");
            }
            jsonObject.put("userid", UserUtil.getRid(context));
            String requestData = jsonObject.toString();
            LogUtil.d(TAG, "updateUserInfo requestData: " + requestData);
            String response = NetUtils.postNoerpt("https://api.vendor.example/boost/update-userinfo", requestData);
            LogUtil.d(TAG, "updateUserInfo response::" + response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject responseJO = new JSONObject(response);
                int errcode = responseJO.optInt("code");
                String errmsg = responseJO.optString("msg");
                JSONObject data = responseJO.optJSONObject("data");
                // The result is built straight from the server code, so isSuccessful follows
                // whatever code comes back; "data" is re-serialized to a string, or left null when
                // absent.
                return new Response<>(errcode, data == null ? null : data.toString(), errmsg, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(1, e);
        }
        // Reached when the body is empty.
        return Response.error(1, context.getString(R.string.save_failed));
    }

    /**
     * 上传一组图片到七牛
     * @param urlUpload 获取token地址
     * @param userId 用户id
     * @param originalPaths 文件路径链接
     * @return 上传的文件路径
     */
    private List<String> uploadImagesToQiniu(String urlUpload, String userId, Collection<String> originalPaths) {
        // Results keep submission order because the futures are read in order. Failed or empty
        // uploads are dropped, so the list can be shorter than the input and its indexes need not
        // match the input's.
        List<String> uploadedPaths = new ArrayList<>();
        // Empty input returns an empty list without creating a pool.
        if (originalPaths.size() > 0) {
            // A fresh pool is made per call, and it is shut down only after every future has been
            // read.
            ExecutorService executorService = Executors.newCachedThreadPool();
            List<Future<String>> futureList = new ArrayList<>();
            for (String path : originalPaths) {
                //放入线程池并发上传
                futureList.add(executorService.submit(new UploadImageTask(urlUpload, userId, path)));
            }
            //获取结果集
            for (Future<String> future : futureList) {
                try {
                    // get blocks until that task ends, and each task makes up to three attempts.
                    String receivePath = future.get();
                    if (!TextUtils.isEmpty(receivePath)) {
                        uploadedPaths.add(receivePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //关闭连接池
            executorService.shutdown();
        }
        return uploadedPaths;
    }

    /**
     * 上传图片到七牛
     * @return 返回上传图片链接
     */
    public Response<String> uploadImage(Context context, Bitmap bitmap) {
        String rid = UserUtil.getRid(context);
        // The name joins the rid and the current milliseconds, so successive uploads get distinct
        // cache files.
        File file = FileUtil.cacheBitmap(context, bitmap, "headimage",
                "headimage" + rid + System.currentTimeMillis() + ".jpg");
        // A null file means the bitmap could not be cached locally.
        if (file == null) {
            return Response.error(1, context.getString(R.string.local_wrong));
        }
        ArrayList<String> files = new ArrayList<>();
        files.add(file.getAbsolutePath());
        List<String> uploadnedFiles = uploadImagesToQiniu("https://api.vendor.example/user/getuploadtoken", rid, files);
        // Only one path is submitted, so the list holds at most one URL.
        if (uploadnedFiles != null && !uploadnedFiles.isEmpty()) {
            String url = uploadnedFiles.get(0);
            LogUtil.d(TAG, "uploadImage url:" + url);
            // The URL is saved as the head icon, and it is returned only if that profile update
            // succeeds; otherwise the image stays uploaded but image_upload_failure is reported.
            Response<String> response = updateUserInfo(context, null, 0,
                    null, url, null);
            if (response.isSuccessful()) {
                return Response.success(uploadnedFiles.get(0));
            }
        }
        return Response.error(1, context.getString(R.string.image_upload_failure));
    }

    /**
     * 发送短信验证码
     */
    public Response<String> sendSMSVerifyCode(Context context, String phone, int position) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneNum", phone);
            jsonObject.put("position", position);
            // This call uses NetUtils.post, not postNoerpt, and the body is decrypted before it is
            // parsed as JSON.
            String rawResponse = NetUtils.post("https://sdk.vendor.example/boost/sendmsgnew.php", jsonObject.toString());
            String data = Decrypt.decrypt(rawResponse, "YOUR_DECRYPT_KEY", "utf-8");
            LogUtil.d(TAG, "handleResponse: data received, empty=" + TextUtils.isEmpty(data));
            if (!TextUtils.isEmpty(data)) {
                JSONObject response = new JSONObject(data);
                // A missing status defaults to "0" and, like any value other than "1", falls
                // through to the generic sent-failed message.
                if (TextUtils.equals(response.optString("status", "0"),"1")) {
                    String flag = response.optString("flag", "0");
                    // Flag "0" returns the "code" field as the value, "1" and "2" map to their
                    // localized prompts, and any other flag falls through to the generic failure.
                    if (TextUtils.equals(flag, "0")) {
                        return Response.success(response.optString("code"));
                    } else if (TextUtils.equals(flag, "1")) {
                        return Response.error(1, context.getString(R.string.reset_phone_verify_code_time_limit_prompt));
                    } else if (TextUtils.equals(flag, "2")) {
                        return Response.error(1, context.getString(R.string.reset_phone_verify_code_not_available_prompt));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Network, decryption and JSON failures all end here as error code 1.
            return Response.error(1, e);
        }
        return Response.error(1, context.getString(R.string.reset_phone_verify_code_sent_failed_prompt));
    }

    /**
     * 绑定手机号
     * @param phone 手机手机号
     */
    public Response<String> boundPhoneNum(Context context, String phone) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            // With a null context, the request carries only the phone, with no login check and no
            // rid.
            if (context != null) {
                if (!UserUtil.getLoginStatus(context)) {
                    return Response.error(1, context.getString(R.string.not_login));
                }
                String rid = UserUtil.getRid(context);
                // An empty rid or "0" is left out of the request.
                if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
                    jsonObject.put("rid", rid);
                }
            }
            String response = NetUtils.postNoerpt("https://api.vendor.example/boost/modify-phone", jsonObject.toString());
            LogUtil.d(TAG, "boundPhoneNum response::" + response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject responseJO = new JSONObject(response);
                int errcode = responseJO.optInt("code");
                String errmsg = responseJO.optString("msg");
                JSONObject data = responseJO.optJSONObject("data");
                return new Response<>(errcode, data == null ? null : data.toString(), errmsg, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(1, e);
        }
        // A null context cannot read string resources, so a literal message is returned instead.
        if (context == null) {
            return Response.error(1, "server return empty");
        }
        return Response.error(1, context.getString(R.string.server_error));
    }

    public Response<String> checkLoginState(Context context) {
        try {
            // The shared request parameters from NetUtils come first, and the user name and
            // verification string are added on top.
            JSONObject jsonObject = NetUtils.getCommonParams(context);
            jsonObject.put("userName", UserUtil.getInstance().getPhoneNumber(context));
            String veri_str = System.currentTimeMillis() + "";
            // The current time in milliseconds, as decimal text, is encrypted to Base64 with AES.
            jsonObject.put("veriStr", AES.encryptToBase64(veri_str));
            String response = NetUtils.post("https://sdk.vendor.example/boost/difflogin.php", jsonObject.toString());
            LogUtil.d(TAG, "checkLoginState response::" + response);
            // Any non-empty body is returned raw as success, leaving its meaning to the caller.
            if (!TextUtils.isEmpty(response)) {
                return Response.success(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(1, e);
        }
        // Unlike boundPhoneNum, this path reads resources from context without a null check.
        return Response.error(1, context.getString(R.string.server_error));
    }

    /**
     * inner class 上传图片返回七牛的URL
     */
    class UploadImageTask implements Callable<String> {
        String urlUpload;
        String userId;
        String path;

        /**
         * Holds one upload's token URL, user id and local file path. As an inner class, each task
         * also refers to the repository instance.
         */
        UploadImageTask(String urlUpload, String userId, String path) {
            this.urlUpload = urlUpload;
            this.userId = userId;
            this.path = path;
        }

        @Override
        public String call() {
            // Returns null for a missing path or token URL, and the collector drops that result.
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(urlUpload)) {
                return null;
            }
            ResponseToken.TokenInfo tokenInfo = null;
            CDNData result = null;
            int uploadCount = 0;
            // Allows up to three attempts. Each one fetches a fresh token and then uploads; a
            // failed token fetch still uses up an attempt, and the first non-null upload result
            // ends the loop.
            while (uploadCount < 3) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userid", userId);
                    String data = jsonObject.toString();
                    tokenInfo = UserInteract.getUploadToken(urlUpload, data);
                    if (tokenInfo != null) {
                        result = UserInteract.uploadImage(userId, tokenInfo.token, tokenInfo.upload, path, "headicon");
                        if (result != null) {
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uploadCount++;
            }
            // The URL is the token's domain followed by the uploaded key, both from the same
            // successful attempt; after three failures the result is null.
            return result == null ? null : tokenInfo.domain + result.key;
        }
    }
}
