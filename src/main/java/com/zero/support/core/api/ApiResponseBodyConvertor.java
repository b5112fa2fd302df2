package com.zero.support.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 响应时使用的转化器
 * 比如默认的请求，需要使用 {@link HttpResponseConvertor} 转化{@link ae} 到{@link Response}
 * 像其他如果不是相同的数据格式，就需要定制转化器了
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiResponseBodyConvertor {
    Class<? extends ResponseBodyConvertor<?>> value();
}
