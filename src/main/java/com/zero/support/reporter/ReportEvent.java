/*
 * Event configuration holding two maps of ReportItemEvent: general entries keyed by a plain event
 * name, and report entries keyed by a full area path plus event. It is read from JSON with the
 * shared Gson instance, typically from an asset. It can also be assembled with the nested Builder,
 * whose item builders hand their result back through finish.
 */
package com.zero.support.reporter;

import com.zero.support.core.AppGlobal;
import com.zero.support.core.api.Api;
import com.zero.support.core.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ReportEvent {
    public Map<String, ReportItemEvent> generalEvents = Collections.emptyMap();
    public Map<String, ReportItemEvent> reportEvents = Collections.emptyMap();

    /**
     * Takes the builder's maps by reference, so later changes made through the builder show up in
     * this object.
     */
    public ReportEvent(Builder builder) {
        generalEvents = builder.generalEvents;
        reportEvents = builder.reportEvents;
    }


    public static ReportEvent from(String json) {
        // A null string gives null rather than an empty configuration.
        if (json == null) return null;
        return Api.gson().fromJson(json, ReportEvent.class);
    }

    public static ReportEvent fromAssets(String assets) {
        try {
            // Reads the named file from the application's assets. On an IOException the stack
            // trace is printed and null is returned, which leaves EventManager reporting nothing.
            InputStream is = AppGlobal.currentApplication().getAssets().open(assets);
            ReportEvent event = from(FileUtils.readString(is, null));
            is.close();
            return event;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String toJson() {
        return Api.gson().toJson(this);
    }

    /**
     * Sample configuration with two general entries that read the game area's gameAttr into
     * game_attr. It also has one report entry that calls getTag on the view area and stores the
     * result as tag.
     */
    private ReportEvent mock() {
        return new Builder().generalEvent("click").enabled(true).mutableMap("game").map("gameAttr", "game_attr").finish().finish()
                .generalEvent(ReporterConstants.EVENT_VIEW_ITEM_CLICK).enabled(true).mutableMap("game").map("gameAttr", "game_attr").finish().finish()
                .reportEvent("详情页|返回按钮").enabled(true).mutableMap("view").map("getTag", "tag").finish().finish()
                .build();
    }

    public static class Builder {
        public Map<String, ReportItemEvent> generalEvents = new HashMap<>();
        public Map<String, ReportItemEvent> reportEvents = new HashMap<>();

        /**
         * @param event {@link ReporterConstants#EVENT_VIEW_CLICK}等
         */
        public ReportItemEvent.Builder generalEvent(String event) {
            return new ReportItemEvent.Builder(event, true, this);
        }

        /**
         * @param tag 带层级路径.比如“今天|详情‘
         */
        public ReportItemEvent.Builder reportEvent(String tag) {
            return new ReportItemEvent.Builder(tag, false, this);
        }

        /**
         * Called from ReportItemEvent.Builder.finish; general selects the map, and a repeated key
         * replaces the earlier entry.
         */
        Builder finish(String event, boolean general, ReportItemEvent gen) {
            if (general)
                generalEvents.put(event, gen);
            else reportEvents.put(event, gen);
            return this;
        }

        public ReportEvent build() {
            return new ReportEvent(this);
        }
    }
}
