package com.galtenor.user.account.api;

import com.galtenor.user.account.data.ResponseData;

import d.b.a_2;
import d.b.o;
import d.b_2;

import okhttp3.ac;

/**
 * Paths are relative, and only login takes a request body.
 */
public interface ApiService {

    @o(a = "user/freeloginbt")
    b_2<ResponseData<String>> getFreePwdLoginStatus();

    @o(a = "user/login")
    b_2<ResponseData<String>> login(@a_2 ac body);
}
