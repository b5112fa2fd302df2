package com.galtenor.user.account.api;

import com.galtenor.user.account.data.AdultInfo;
import com.galtenor.user.account.data.ResponseData;

import com.galtenor.user.account.data.QuickLoginSwitch;
import com.galtenor.user.account.data.RealNameInfo;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.POST;
import retrofit2.Call;

import okhttp3.RequestBody;

/**
 * Paths are relative, and only login takes a request body.
 */
public interface ApiService {

    @POST("user/freeloginbt")
    Call<ResponseData<String>> getFreePwdLoginStatus();

    @POST("user/login")
    Call<ResponseData<String>> login(@Body RequestBody body);

    /** A switch of the server's configuration, by its key. */
    @GET("config/getjsoninfofromkey")
    Call<ResponseData<QuickLoginSwitch>> getCommonSwitch(@Query("key") String key);

    /** The real-name check of a name and ID number (the body in the protocol's encryption). */
    @POST("boost/verify")
    Call<ResponseData<RealNameInfo>> verifyRealName(@Body RequestBody body);

    /** The device's or account's real-name and anti-addiction state (the body encrypted). */
    @POST("apiservice/boost/anti-addic")
    Call<ResponseData<AdultInfo>> getAdultInfo(@Body RequestBody body);

    /** The same check with the ID card's image, as the real-name dialog sends it. */
    @POST("boost/verify")
    Call<ResponseData<RealNameInfo>> submitRealName(@Body RequestBody body);

    /** Logs in with the one-tap login's tokens; the data holds the encoded user. */
    @FormUrlEncoded
    @POST("user/login")
    Call<ResponseData<String>> getLoginUserInfo(@Field("opToken") String opToken, @Field("token") String token,
            @Field("operator") String operator);
}
