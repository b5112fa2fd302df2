package com.galtenor.user.account.data;

/**
 * A reply of the account server: {"code":..,"msg":..,"data":..}.
 */
public class ResponseData<T> {
    public int code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "ResponseData{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
