/*
 * Handles replies to code-login requests, sending position CODE_LOGIN (6). The reply is decrypted
 * to JSON. With status "1", flag "0" delivers the code, "1" reports the fetch time limit and "2"
 * reports an unknown phone. Any other status or flag, empty decrypted text, or a parse error ends
 * in checker.onError.
 */
package com.galtenor.user.account.controls.processor;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.util.Decrypt;

import org.json.JSONObject;

public class LoginVerifyCodeProcessor extends BaseVerifyCodeProcessor{

    private static final String TAG = "LoginVerifyCodeProcesso";

    @Override
    protected void handleResponse(VerifyCodeChecker checker, String rawResponse) {
        try{
            String data = Decrypt.decrypt(rawResponse, "DECRYPT_KEY_PLACEHOLDER", "utf-8");
            Log.d(TAG, "handleResponse: data::" + (TextUtils.isEmpty(data) ? "empty" : "received"));
            if(!TextUtils.isEmpty(data)) {
                JSONObject dataJson = new JSONObject(data);
                // A missing status defaults to "0" and so fails. A missing flag defaults to "0"
                // and so counts as success, with an empty code if code is absent.
                if (TextUtils.equals(dataJson.optString("status", "0"), "1")) {
                    String flag = dataJson.optString("flag", "0");
                    if(TextUtils.equals(flag, "0")) {
                        String code = dataJson.optString("code");
                        checker.verifyCodeFetched(code);
                        return;
                    } else if(TextUtils.equals(flag, "1")) {
                        checker.codeFetchTimeLimit();
                        return;
                    } else if(TextUtils.equals(flag, "2")) {
                        checker.phoneNotExists();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        checker.onError();
    }

    @Override
    int getMode() {
        return CODE_LOGIN;
    }
}
