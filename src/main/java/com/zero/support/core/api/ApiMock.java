/*
 * Method annotation that, while mocking is enabled in Api, makes ApiMeta install a mock: the
 * provider class if one is set, otherwise value as a StringMockProvider; enable false turns it
 * off.
 */
package com.zero.support.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiMock {

    int code() default 200;

    String message() default "success";

    String value() default "";

    Class<? extends MockProvider> provider() default MockProvider.class;

    boolean enable() default true;
}
