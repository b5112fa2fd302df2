/*
 * Type-level annotation carrying one string value, kept at runtime so reflection can read it, and
 * included in generated API docs.
 */
package com.zero.support.reporter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SerializedAttr {
    String value();
}
