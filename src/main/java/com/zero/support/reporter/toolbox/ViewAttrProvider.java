/*
 * Binds another AttrProvider to a View and adds timing on top of it. When the view attaches or
 * detaches, it registers or removes the view's area with Reporter and reports "attach" or
 * "detach". It takes over the focus listener, chaining the one it replaced, to track exposure
 * time. getAttrValue answers three underscore lookups and three time keys itself and delegates
 * every other key to the wrapped provider; until attachView binds a view, it answers null for all
 * keys.
 */
package com.zero.support.reporter.toolbox;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.zero.support.reporter.AreaAttr;
import com.zero.support.reporter.AttrProvider;
import com.zero.support.reporter.Reporter;
import com.zero.support.reporter.ReporterInternal;

import java.util.ArrayList;
import java.util.List;

public class ViewAttrProvider implements View.OnAttachStateChangeListener, View.OnFocusChangeListener, AttrProvider {
    /**
     * Time keys, measured in milliseconds of SystemClock.elapsedRealtime.
     */
    public final static String KEY_RUNNING = "running";
    public final static String KEY_EXPOSURE = "exposure";
    public final static String KEY_EXPOSURE_ALL = "exposure_all";
    private final AttrProvider provider;
    private View view;
    private String name;
    /**
     * Reset on each attach; "running" is measured from it.
     */
    private long enterTime;
    private long focusTime;
    /**
     * Sum of finished focus spans; a span still in progress is not counted until focus is lost.
     */
    private long totalFocusTime;
    /**
     * The focus listener found on the view before this one replaced it; it is called on each focus
     * change and put back when another view is bound.
     */
    private View.OnFocusChangeListener oldListener;

    public ViewAttrProvider(AttrProvider provider) {
        this.provider = provider;
    }

    @SuppressLint("NewApi")
    public final void attachView(View view, String areaName) {
        // Rebinding the same view is a no-op, and a null area name leaves the previous binding in
        // place.
        if (this.view == view) return;
        if (areaName == null) return;
        // Unhooks the previous view and gives it back its original focus listener.
        if (this.view != null) {
            this.view.removeOnAttachStateChangeListener(this);
            this.view.setOnFocusChangeListener(oldListener);
        }
        this.name = areaName;
        this.view = view;
        // A view that is already attached fires no attach event, so registration runs here
        // directly.
        if (view.isAttachedToWindow()) {
            onViewAttachedToWindow(view);
        }
        view.addOnAttachStateChangeListener(this);
        // Captured before replacing it so that onFocusChange can chain to it.
        oldListener = view.getOnFocusChangeListener();
        view.setOnFocusChangeListener(this);
    }

    public final boolean isAttached() {
        return this.view != null;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        enterTime = SystemClock.elapsedRealtime();
        // Uses the bound view field, which attachView sets before any attach callback can run.
        Reporter.addViewArea(view, name, this);
        Reporter.report(v, "attach");
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        Reporter.report(v, "detach");
        Reporter.removeViewArea(view);
    }

    @Override
    public Object getAttrValue(String key) {
        if (this.view == null) return null;
        switch (key) {
            case "_area_name": {
                AreaAttr areaAttr = Reporter.getArea(view);
                if (areaAttr == null) return null;
                return areaAttr.getAreaName();
            }
            // Climbs parents and returns the outermost area's name, or the view's own area name
            // when it has no parent.
            case "_parent_area": {
                AreaAttr areaAttr = Reporter.getArea(view);
                if (areaAttr == null) return null;
                // walk up to the outermost area
                do {
                    AreaAttr parent = areaAttr.getParent();
                    if (parent == null) return areaAttr.getAreaName();
                    areaAttr = parent;
                } while (true);
            }
            case "_current_page": {
                AreaAttr topAreaAttr = ReporterInternal.getTopAreaAttr();
                return topAreaAttr == null ? null : topAreaAttr.getAreaName();
            }
            default: {
                if (TextUtils.equals(KEY_RUNNING, key)) {
                    // For example, attached at 10000 ms and queried at 12500 ms gives 2500.
                    return SystemClock.elapsedRealtime() - enterTime;
                }
                if (TextUtils.equals(KEY_EXPOSURE_ALL, key)) {
                    return totalFocusTime;
                }
                if (TextUtils.equals(KEY_EXPOSURE, key)) {
                    // Counts from the last focus gain; before any focus, focusTime is 0, so this
                    // is the time since boot.
                    return SystemClock.elapsedRealtime() - focusTime;
                }
                return provider.getAttrValue(key);
            }
        }
    }

    @Override
    public List<String> getSupportKeys() {
        // Copied so the wrapped provider's list is not changed; the underscore keys are answered
        // but not listed.
        List<String> keys = new ArrayList<>(this.provider.getSupportKeys());
        keys.add(KEY_RUNNING);
        keys.add(KEY_EXPOSURE);
        keys.add(KEY_EXPOSURE_ALL);
        return keys;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            focusTime = SystemClock.elapsedRealtime();
        } else {
            // For example, focus gained at 1000 ms and lost at 1800 ms adds 800.
            totalFocusTime += SystemClock.elapsedRealtime() - focusTime;
        }
        if (oldListener != null) {
            oldListener.onFocusChange(v, hasFocus);
        }
        // Reported after chaining, so the earlier listener sees the change first.
        Reporter.report(v, KEY_EXPOSURE);
    }
}
