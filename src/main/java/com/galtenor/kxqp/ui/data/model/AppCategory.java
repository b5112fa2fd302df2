/*
 * Holds one app category read with Gson, where the JSON keys "category" and "describe" map to the
 * fields. Two instances count as equal when they are the same object or when all three string
 * fields match.
 */
package com.galtenor.kxqp.ui.data.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AppCategory {
    public String id;
    @SerializedName("category")
    public String categoryName;
    @SerializedName("describe")
    public String describe;

    public AppCategory() {

    }

    @Override
    public boolean equals(Object o) {
        // The identity check from Object comes first as a shortcut.
        boolean result = super.equals(o);
        if (result) return result;
        if (o != null && o instanceof AppCategory) {
            AppCategory other = (AppCategory) o;
            // TextUtils.equals treats two nulls as equal, so categories with the same missing
            // fields compare equal.
            return TextUtils.equals(id, other.id) && TextUtils.equals(categoryName, other.categoryName)
                    && TextUtils.equals(describe, other.describe);
        }
        return result;
    }

    @Override
    public String toString() {
        return "AppCategory{" +
                "id='" + id + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", describe=" + describe +
                '}';
    }
}
