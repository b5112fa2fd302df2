/*
 * Receives finished reports as an event name plus JSON attributes, and supplies attribute values.
 */
package com.zero.support.reporter;

import org.json.JSONObject;

public interface ReportCallback {
    void report(String event, JSONObject attrs);
    String getAttrValue(String key,Object mark);
}
