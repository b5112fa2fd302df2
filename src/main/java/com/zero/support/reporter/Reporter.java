/*
 * Static registry of named areas and entry points for reporting. Areas live in two maps: areas,
 * keyed by full area name, and viewAreas, which links a view weakly to its area. Lookups from any
 * descendant view climb the parent chain until a registered view is found. Report calls resolve an
 * area and pass through EventManager, which reads attributes from registered areas and calls back
 * here to deliver the result to the ReportCallback. Listeners hear each area added, replaced or
 * removed, and reflective helpers read annotated fields of objects, unwrapping observable holders.
 */
package com.zero.support.reporter;

import android.view.View;
import android.view.ViewParent;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableDouble;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;
import androidx.databinding.ObservableShort;
import androidx.lifecycle.LiveData;

import com.zero.support.core.observable.Observable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * 上报管理
 * 注意：
 * <p>
 * 程序(事件)传递是从上往下的，上报(事件)传递是从下往上的
 */
public class Reporter {
    /**
     * Final receiver of reports; while it is null, finished reports are dropped silently.
     */
    private static ReportCallback callback;
    /**
     * Notified in insertion order by attachProvider and removeArea.
     */
    private static final List<OnAreaChangeListener> listeners = new ArrayList<>();
    private static final Map<String, AreaAttr> areas = new HashMap<>();
    /**
     * Weak keys let a view be collected without unregistering, but that does not remove the
     * matching entry in areas; only removeArea does.
     */
    private static final Map<View, AreaAttr> viewAreas = new WeakHashMap<>();
    /**
     * Per-thread flag that makes reportClick return early; only beginReport sets it and
     * finishReport clears it.
     */
    private static ThreadLocal<Boolean> reporting=new ThreadLocal<>();
    public static void setReportCallback(ReportCallback callback) {
        Reporter.callback = callback;
    }

    public interface  OnAreaChangeListener{
        void onChange(AreaAttr attr,boolean leave);
    }
    /**
     * One FieldHolder per class, guarded by synchronizing on the map itself.
     */
    private static final Map<Class<?>,FieldHolder>holderMap=new HashMap<>();

    /**
     * Listeners are called only when an entry was really removed, with true.
     */
    public static void removeArea(String name) {
        AreaAttr attr = areas.remove(name);
        if(attr==null)return;
        for (OnAreaChangeListener l:listeners){
            l.onChange(attr,true);
        }
    }
    /**
     * Returns a copy, so callers may iterate while areas change.
     */
    public static List<AreaAttr> values(){
        return new ArrayList<>(areas.values());
    }

    public static void addViewArea(View view, String area, AttrProvider provider) {
        // The parent area comes from the view's parent rather than the view itself. For example, a
        // view named "ok" inside a view registered as "dialog" becomes "dialog|ok". A view with no
        // parent yet gets a top-level name.
        ViewParent parent = view.getParent();
        AreaAttr parentAttr = parent instanceof View ? getArea((View) parent) : null;
        AreaAttr attr = new AreaAttr(parentAttr, area, provider);
        // Re-adding the same view replaces its viewAreas entry, and attachProvider replaces any
        // area with the same full name.
        viewAreas.put(view, attr);
        attachProvider(attr);
    }

    /**
     * 移除
     */
    public static void removeViewArea(View view) {
        // Returns unless the view or an ancestor is registered; after that only the view's own
        // entry is removed, so an ancestor's area stays in place.
        if (getAreaView(view) == null) return;
        AreaAttr remove = viewAreas.remove(view);
        if (remove == null) return;
        removeArea(remove.getAreaName());
    }
    @MainThread
    public static void addArea(String area, AttrProvider provider) {
        // Top-level area with no parent, so its full name equals area; an existing area of that
        // name is replaced.
        AreaAttr attr = new AreaAttr(null, area, provider);
        attachProvider(attr);
    }

    public static AreaAttr getArea(View v) {
        // Walks from the view up through View parents and returns the first registered area;
        // returns null once a parent is not a View.
        if (v==null) return null;
        do {
           AreaAttr attr = viewAreas.get(v);
            if (attr != null) {
                return attr;
            }
             if(v.getParent() instanceof View){
                  v= (View) v.getParent();
             }else {
                 return null;
             }
        } while (v != null);
        return null;
    }

    private static View getAreaView(View v){
        // Same walk as getArea(View), but returns the registered view instead of its area.
        if (v==null) return null;
        do {
            AreaAttr attr = viewAreas.get(v);
            if (attr != null) {
                return v;
            }
            v= v.getParent() instanceof View ? (View) v.getParent() : null;
        } while (v != null);
        return null;
    }

    public static void report(String name, JSONObject jsonObject) {
        // Reports are forwarded only when a callback has been set.
        if (callback != null) {
            callback.report(name,jsonObject);
        }
    }

    public static void report(View view, String event) {
        if (event==null)return;
        AreaAttr provider = getArea(view);
        // The event string serves as both the general-entry key and the event name. For example,
        // event "click" inside area "home" looks up report entry "home|click" and general entry
        // "click".
        report(provider, event,event);
    }

    public static void report(String areaName, String eventTag) {
        // Resolves a registered area by full name. An unknown name reports with no area, so only a
        // report entry keyed by the bare tag can match.
        AreaAttr area = getArea(areaName);
        if (eventTag==null)return;
         EventManager.event().report(area, eventTag,eventTag,Collections.emptyMap());
    }


    public static FieldHolder getFieldHolder(Object obj) {
        synchronized (holderMap){
            // Same caching as obtainHolder, keyed by the object's runtime class; a null obj
            // throws.
            FieldHolder holder = holderMap.get(obj.getClass());
            if(holder==null){
                holder=new FieldHolder(obj.getClass());
                holderMap.put(obj.getClass(),holder);
            }
            return holder;
        }
    }
    public static Object getReflectFieldValue(String fieldName, Object obj) {
        if(obj==null)return null;
        FieldHolder holder = obtainHolder(obj.getClass());
        // fieldName is the SerializedName value, not the Java field name.
        Field field =holder.getField(fieldName);
        if(field==null){
            return null;
        }
        try {
            Object fieldObj = field.get(obj);
            if(fieldObj==null)return null;
            Class<?>fieldClass=fieldObj.getClass();
            // Holders are unwrapped to their current value. The checks use the runtime class of
            // the stored value, so a field declared as Object still unwraps. A BaseObservable of
            // none of the listed types is returned as is.
            if(LiveData.class.isAssignableFrom(fieldClass)){
                return ((LiveData<?>)fieldObj).getValue();
            }else if(Observable.class.isAssignableFrom(fieldClass)){
                return ((Observable<?>)fieldObj).getValue();
            }else if(BaseObservable.class.isAssignableFrom(fieldClass)) {
                if(ObservableField.class.isAssignableFrom(fieldClass)){
                    return ((ObservableField<?>)fieldObj).get();
                }else if(ObservableBoolean.class.isAssignableFrom(fieldClass)){
                    return ((ObservableBoolean)fieldObj).get();
                }else if(ObservableDouble.class.isAssignableFrom(fieldClass)){
                    return ((ObservableDouble)fieldObj).get();
                }else if(ObservableFloat.class.isAssignableFrom(fieldClass)){
                    return ((ObservableFloat)fieldObj).get();
                }else if(ObservableInt.class.isAssignableFrom(fieldClass)){
                    return ((ObservableInt)fieldObj).get();
                }else if(ObservableLong.class.isAssignableFrom(fieldClass)){
                    return ((ObservableLong)fieldObj).get();
                }else if(ObservableShort.class.isAssignableFrom(fieldClass)){
                    return ((ObservableShort)fieldObj).get();
                }
            }
            return fieldObj;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static FieldHolder obtainHolder(Class<?> cls) {
        synchronized (holderMap){
            FieldHolder holder = holderMap.get(cls);
            if(holder==null){
                holder =new FieldHolder(cls);
                holderMap.put(cls,holder);
            }
            return  holder;
        }
    }

    public static List<String> getReflectSupportKeys(Class<?>cls){
        // Returns the serialized names of the class's annotated fields as a new list; a null class
        // gives null.
        if(cls==null)return null;
        FieldHolder holder = obtainHolder(cls);
        return new ArrayList<>(holder.keySet());
    }
    private static  void attachProvider(AreaAttr newValue) {
        // Each listener first hears the replaced area leave, if one held the same full name, and
        // then the new area arrive, one listener at a time.
        AreaAttr src = areas.put(newValue.getAreaName(),newValue);
        for(OnAreaChangeListener l:listeners){
            if(src!=null){
                l.onChange(src,true);
            }
            l.onChange(newValue,false);
        }
    }

    /**
     * eventTag带区域描述
     */
    public static void report(@NonNull AreaAttr current, @NonNull String areaName, @NonNull String eventTag) {
        // areaName keys the general entry, and eventTag is joined to current's full name for the
        // report entry.
        EventManager.event().report(current, areaName,eventTag,Collections.emptyMap());
    }
    static boolean isReporting(){
        return reporting.get()!=null;
    }
    static void beginReport(){
         // Marks this thread so reportClick returns early until finishReport clears the flag.
         reporting.set(true);
    }
    static void finishReport(){
        reporting.remove();
    }
    public static  void reportClick(View v){
        if(Reporter.isReporting()){
            return;
        }
        // Only the clicked view's own registration counts here, not an ancestor's. An unregistered
        // view defaults to item_click and a registered one to click.
        AreaAttr current=viewAreas.get(v);
        // The clicked view is registered as the view area for the length of the report, so
        // configuration can call its methods through ClickViewAttrProvider; it is removed
        // afterwards.
        addArea(ReporterConstants.AREA_VIEW, new ClickViewAttrProvider(v));
        String defaultEvent = current==null?ReporterConstants.EVENT_VIEW_ITEM_CLICK:ReporterConstants.EVENT_VIEW_CLICK;
        // A content description overrides the default tag; for example, description "back" inside
        // area "detail" looks up report entry "detail|back". The general entry is still looked up
        // as click.
        String event = v.getContentDescription() == null ? null : String.valueOf(v.getContentDescription());
        Reporter.report(getArea(v),ReporterConstants.EVENT_VIEW_CLICK,event !=null?event:defaultEvent);
        removeArea(ReporterConstants.AREA_VIEW);
    }
    public static  void reportLongClick(View v){
        // Same flow as reportClick with the long-click names, but without the reporting-flag
        // check.
        AreaAttr current=viewAreas.get(v);
        addArea(ReporterConstants.AREA_VIEW, new ClickViewAttrProvider(v));
        String defaultEvent = current==null?ReporterConstants.EVENT_VIEW_ITEM_LONG_CLICK:ReporterConstants.EVENT_VIEW_LONG_CLICK;
        String event = v.getContentDescription() == null ? null : String.valueOf(v.getContentDescription());
        Reporter.report(getArea(v),ReporterConstants.EVENT_VIEW_LONG_CLICK,event !=null?event:defaultEvent);
        removeArea(ReporterConstants.AREA_VIEW);
    }
    public static AreaAttr getArea(String areaName) {
        // Looks up by full area name, such as "home|list".
        return areas.get(areaName);
    }
    public static void addOnAreaChangeListener(OnAreaChangeListener l){
        // Listeners are kept for the life of the process, since this class has no method that
        // removes them.
        listeners.add(l);
    }
}
