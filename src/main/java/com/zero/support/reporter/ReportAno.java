/*
 * Annotation carrying an area and an event name, kept in class files but not visible to reflection
 * at runtime.
 */
package com.zero.support.reporter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ReportAno {
    String area();
    String event();
}
