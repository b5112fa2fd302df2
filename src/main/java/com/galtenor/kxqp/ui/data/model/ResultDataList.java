/*
 * Gson wrapper that reads a generic item list from "list".
 */
package com.galtenor.kxqp.ui.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultDataList<T> {
    @SerializedName("list")
    public List<T> list;
}
