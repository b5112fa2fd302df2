/*
 * Gson target for a login reply: user info from JSON key "uinfo", plus a sign string.
 */
package com.galtenor.user.account.data;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("uinfo")
    public LoginUserInfo mLoginUserInfo;
    public String sign;

}
