/*
 * Runtime method annotation naming the RequestBodyConvertor class that turns a call's parameter
 * object into an OkHttp request body.
 */
package com.zero.support.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求时使用的转化器
 * 比如默认的请求，使用 {@link HttpRequestConvertor} 把参数对象转化到请求体
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiRequestBodyConvertor {
    Class<? extends RequestBodyConvertor<?>> value();
}
