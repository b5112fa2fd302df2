/*
 * Gson-mapped bean holding an API version and a firstTime value, serialized as "apiVer" and
 * "firstTime".
 */
package com.galtenor.kxqp.avds.bean;

import com.google.gson.annotations.SerializedName;

public class AdPubPostBean {
    /**
     * api的版本
     */
    @SerializedName("apiVer")
    private Integer apiVer;

    @SerializedName("firstTime")
    private long firstTime;

    public Integer getApiVer() {
        return apiVer;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public void setApiVer(Integer apiVer) {
        this.apiVer = apiVer;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    @Override
    public String toString() {
        return "AdPubPostBean{" +
                "apiVer=" + apiVer +
                ", firstTime=" + firstTime +
                '}';
    }
}
