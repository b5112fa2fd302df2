/*
 * Static helpers that wrap click and long-click listeners so a report follows each handled event,
 * plus a shortcut for reporting by area name. The wrappers run the original listener first and
 * then report through Reporter. They clear the per-thread reporting flag in a finally block, so it
 * is reset even when the listener or the report throws.
 */
package com.zero.support.reporter;

import android.view.View;

public class ReporterProxy {

    /**
     * v is typed Object; anything that is not a View, or a null listener, leaves the view
     * untouched.
     */
    public static void setOnClickListener(Object v, View.OnClickListener listener) {
        if (listener == null) return;
        if (v instanceof View) {
            ((View) v).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The user's listener runs before reporting, so its state changes are
                        // visible to reflected attributes; if it throws, no report is made.
                        listener.onClick(v);
                        Reporter.reportClick(v);
                    } finally {
                        Reporter.finishReport();
                    }
                }
            });
        }
    }

    public static void setOnLongClickListener(Object v, View.OnLongClickListener listener) {
        if (listener == null) return;
        if (v instanceof View) {
            ((View) v).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // The listener's return value is passed back unchanged after the report.
                        boolean ret = listener.onLongClick(v);
                        Reporter.reportLongClick(v);
                        return ret;
                    } finally {
                        Reporter.finishReport();
                    }
                }
            });
        }
    }

    public static void reportEvent(String area,String event) {
        // area is a full area name registered through Reporter.addArea or addViewArea.
        Reporter.report(area,event);
    }

}
