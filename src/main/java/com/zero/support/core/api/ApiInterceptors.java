/*
 * Method annotation listing the interceptor classes that ApiMeta creates through
 * Mock.obtainInstance and runs first in that call's chain.
 */
package com.zero.support.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import okhttp3.Interceptor;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiInterceptors {

    Class<? extends Interceptor>[] value() default {};
}
