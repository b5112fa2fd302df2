/*
 * Runtime-retained annotation carrying a required name string, allowed on types, methods and
 * fields.
 */
package com.zero.support.binder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface BinderName {
    String value();
}
