/*
 * Maps an ad display config from JSON by Gson's SerializedName keys pos, userAct and showDay, with
 * toString for logging.
 */
package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 广告展示配置
 */
public class AdShowDayBean {

    @SerializedName("pos")
    public List<Integer> pos;
    @SerializedName("userAct")
    public int userAct;
    @SerializedName("showDay")
    public int showDay;

    @Override
    public String toString() {
        return "AdShowDayBean{" +
                "pos=" + pos +
                ", userAct=" + userAct +
                ", showDay=" + showDay +
                '}';
    }
}
