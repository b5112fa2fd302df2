/*
 * Generic response envelope; Gson also reads data from a "regin" key.
 */
package com.galtenor.kxqp.ui.data.model;

import com.google.gson.annotations.SerializedName;

public class ResponseData<T> {
    public int code; //响应状态
    public String msg; //响应信息
    @SerializedName(alternate = {"regin"}, value = "data")
    public T data;
}
