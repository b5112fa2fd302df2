/*
 * Process-wide singleton that turns a report request into a parameter map and forwards it. It
 * loads its event configuration from the report.json asset when the singleton is created. It finds
 * the per-event entry by joining the current area's full name to the event name. It then merges
 * local attributes, the general entry for the area name, and the event entry's fixed and reflected
 * attributes, and hands the result to AppGlobal.sendMessage and Reporter.report. While a report
 * runs, the current area is registered under the this key so configuration can refer to it.
 */
package com.zero.support.reporter;

import android.util.Log;

import androidx.annotation.NonNull;

import com.zero.support.core.AppGlobal;
import com.zero.support.core.util.Singleton;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 事件管理者
 */
public class EventManager {
    private static final String TAG = "[reporter]";
    private static final Singleton<EventManager> singleton = new Singleton<EventManager>() {
        @Override
        protected EventManager create() {
            return new EventManager();
        }
    };
    private boolean main = true;
    private ReportEvent events;

    {
        // Instance initializer; if the asset cannot be opened, events stays null and
        // reportInternal returns early for every report.
        events = ReportEvent.fromAssets("report.json");
    }

    public static EventManager event() {
        return singleton.get();
    }

    /**
     * Replaces the configuration loaded from assets; passing null turns every later report into a
     * no-op.
     */
    public void setEvents(ReportEvent event) {
        this.events = event;
    }

    public void report(AreaAttr current, @NonNull String areaName, @NonNull String eventName, Map<String, Object> localAttrs) {
        if (!main)
            return;
        reportInternal(current, areaName, eventName, localAttrs);
    }

    private void reportInternal(AreaAttr current, @NonNull String areaName, @NonNull String eventName, Map<String, Object> localAttrs) {
        Log.d(TAG, "report: " + current + areaName + eventName);
        if (events == null)
            return;
        if (current != null) {
            // Registers the current area under the this key so mutableAttrs entries keyed this
            // resolve to it; both normal exits below remove it again.
            Reporter.addArea(ReporterConstants.AREA_THIS, current);
        }
        // The lookup key is the current area's full name, a bar, then eventName; for example, area
        // "home|list" and event "click" give "home|list|click". With no current area the key is
        // just eventName.
        String tag = ReporterInternal.getAreaName(current, eventName);
        ReportItemEvent event = events.reportEvents.get(tag);
        if (event == null || !event.isEnabled()) {
            if (current != null) {
                Reporter.removeArea(ReporterConstants.AREA_THIS);
            }
            return;
        }
        // Starts from a copy so the caller's map is not modified; a null localAttrs throws here.
        Map<String, Object> params = new HashMap<>(localAttrs);
        if (current != null) {
            // General entries are keyed by the plain areaName argument, such as click, not by the
            // full path, and are applied only when there is a current area.
            ReportItemEvent global = events.generalEvents.get(areaName);
            if (global != null) {
                if (global.immutableAttrs != null) {
                    params.putAll(global.immutableAttrs);
                }
                if (global.mutableAttrs != null) {
                    for (Map.Entry<String, Map<String, String>> mentry : global.mutableAttrs.entrySet()) {
                        // Outer keys name registered areas; inner entries map an attribute key
                        // read from that area's provider to the output parameter name. Areas not
                        // registered at this moment are skipped.
                        AreaAttr attr = Reporter.getArea(mentry.getKey());
                        if (attr == null) continue;
                        for (Map.Entry<String, String> sentry : mentry.getValue().entrySet()) {
                            Object value = attr.provider().getAttrValue(sentry.getKey());
                            params.put(sentry.getValue(), value);
                        }
                    }
                }
            }
        }

        // Values are applied in this order: local, general fixed, general reflected, event fixed,
        // event reflected. A later value replaces an earlier one on a duplicate key, so event
        // reflected attributes win.
        if (event.immutableAttrs != null) {
            params.putAll(event.immutableAttrs);
        }
        if (event.mutableAttrs != null) {
            for (Map.Entry<String, Map<String, String>> mentry : event.mutableAttrs.entrySet()) {
                AreaAttr attr = Reporter.getArea(mentry.getKey());
                if (attr == null) continue;
                for (Map.Entry<String, String> sentry : mentry.getValue().entrySet()) {
                    Object value = attr.provider().getAttrValue(sentry.getKey());
                    params.put(sentry.getValue(), value);
                }
            }
        }

        // Two separate JSONObject instances are built from the same map, one for the app message
        // and one for the report callback.
        AppGlobal.sendMessage(new JSONObject(params));
        Reporter.report(event.event, new JSONObject(params));
        if (current != null) {
            Reporter.removeArea(ReporterConstants.AREA_THIS);
        }
    }

    /**
     * Builds an enabled entry with no reflected attributes and one fixed attribute; it is not
     * added to events.
     */
    public ReportItemEvent generateTestReportEvent() {
        ReportItemEvent event = new ReportItemEvent();
        event.enabled = true;
        event.mutableAttrs = Collections.emptyMap();
        event.immutableAttrs = new HashMap<>();
        event.immutableAttrs.put("测试", "xx");
        return event;
    }
}
