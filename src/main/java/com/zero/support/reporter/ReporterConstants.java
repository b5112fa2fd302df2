/*
 * Shared string keys for area names, event names and parameter names used by the reporting code.
 * The event names double as default tags for click reports and as keys for general configuration
 * entries. view and this are area names that Reporter and EventManager register only while a
 * report is being built.
 */
package com.zero.support.reporter;

public interface ReporterConstants {
    //---------区域存储标签-----------

    /*
     * 共享存储参数
     */
    String SHARED_PREFS = "shared_prefs";
    /*
     * 位置
     */
    String POSITION = "_position";
    /*
     * 当前页面
     */
    String CURRENT_PAGE = "_current_page";
    /*
     * 父区域TAG
     */
    String PARENT_AREA = "_parent_area";
    /*
     * 区域路径Tag
     */
    String AREA_NAME = "_area_name";
    //按钮点击
    String EVENT_VIEW_CLICK = "click";
    //按钮item点击
    String EVENT_VIEW_ITEM_CLICK = "item_click";
    //按钮长按
    String EVENT_VIEW_LONG_CLICK = "long_click";
    //按钮item长按
    String EVENT_VIEW_ITEM_LONG_CLICK = "item_long_click";
    //控件附加
    String EVENT_VIEW_ATTACH = "attach";
    //控件脱离
    String EVENT_VIEW_DETACH = "detach";
    //控件曝光
    String EVENT_VIEW_EXPOSURE = "exposure";
    //区域view方法代表view区域
    String AREA_VIEW = "view";
    //这个Key方便json应用区域的属性找不到的取区域的
    String AREA_THIS = "this";
}
