/*
 * Gson model of one search result, each field read from the JSON key of the same name: package,
 * name, id, icon, description, star rating, price, tag, version and button status and text.
 */
package com.galtenor.kxqp.ui.data.model;

import com.google.gson.annotations.SerializedName;

public class SearchItemBean {
    @SerializedName("pkg")
    public String pkg;

    @SerializedName("name")
    public String name;

    @SerializedName("id")
    public int id;

    @SerializedName("icon")
    public String icon;

    @SerializedName("desc")
    public String desc;

    @SerializedName("star")
    public float star;

    @SerializedName("price")
    public float price;

    @SerializedName("tag")
    public String tag;

    @SerializedName("version")
    public String version;

    @SerializedName("buttonStatus")
    public int buttonStatus;

    @SerializedName("buttonText")
    public String buttonText;
}
