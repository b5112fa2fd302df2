package com.galtenor.user.account.api;

import com.galtenor.user.account.data.ResponseData;

import retrofit2.http.Body;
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
}
