package com.galtenor.kxqp.ui.repository;

import com.google.gson.annotations.SerializedName;

/**
 * A result for the screens: the server's {"code":..,"msg":..,"data":..} as Retrofit parses it, or
 * one that a repository builds with success or error.
 */
public class Response<T> {
    public static final int ERROR = -1;

    public int code;
    public T data;
    @SerializedName(value = "message", alternate = {"msg"})
    public String message;
    public transient Throwable exception;
    private transient boolean successful;

    public Response() {
    }

    /** A server reply as read by hand: code 0 with no exception is a success. */
    public Response(int code, T data, String message, Throwable exception) {
        this.code = code;
        this.data = data;
        this.message = message;
        this.exception = exception;
        this.successful = code == 0 && exception == null;
    }

    public static <T> Response<T> success(T data) {
        Response<T> response = new Response<>();
        response.data = data;
        response.successful = true;
        return response;
    }

    public static <T> Response<T> error(int code) {
        return error(code, (String) null);
    }

    public static <T> Response<T> error(int code, String message) {
        Response<T> response = new Response<>();
        response.code = code;
        response.message = message;
        return response;
    }

    public static <T> Response<T> error(int code, Throwable exception) {
        Response<T> response = error(code, exception == null ? null : exception.getMessage());
        response.exception = exception;
        return response;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int code() {
        return code;
    }

    public T data() {
        return data;
    }

    public String message() {
        return message;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
