package com.zero.support.reporter;

import com.zero.support.core.AppGlobal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReporterTest {

    /** A removed area is reported to the listeners as left, as a replaced one is. */
    @Test
    public void removedAreaIsReportedAsLeft() {
        List<Boolean> leaves = new ArrayList<>();
        Reporter.addOnAreaChangeListener((attr, leave) -> {
            if ("page".equals(attr.getAreaName())) leaves.add(leave);
        });
        Reporter.addArea("page", new AreaAttr(null, "page", null));
        Reporter.removeArea("page");

        assertEquals(Arrays.asList(false, true), leaves);
    }

    /** An event configured with fixed attributes only is reported with them. */
    @Test
    public void eventWithFixedAttributesOnlyIsReported() throws Exception {
        AppGlobal.inject(RuntimeEnvironment.getApplication());
        Field field = Reporter.class.getDeclaredField("callback");
        field.setAccessible(true);
        ReportCallback old = (ReportCallback) field.get(null);
        List<String> reports = new ArrayList<>();
        EventManager.event().setEvents(ReportEvent.from("{\"reportEvents\":{\"open\":{\"enabled\":true,"
                + "\"event\":\"page_open\",\"immutableAttrs\":{\"page\":\"home\"}}}}"));
        Reporter.setReportCallback(new ReportCallback() {
            @Override
            public void report(String event, JSONObject attrs) {
                reports.add(event + " " + attrs.optString("page"));
            }

            @Override
            public String getAttrValue(String key, Object mark) {
                return null;
            }
        });
        try {
            Reporter.report("none", "open");
        } finally {
            Reporter.setReportCallback(old);
            EventManager.event().setEvents(null);
        }

        assertEquals(Arrays.asList("page_open home"), reports);
    }
}
