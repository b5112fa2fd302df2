package com.galtenor.kxqp.splash.bean;

/**
 * Reply of the ad list (adService/ad/adlist): the parallel strategy of each ad type.
 */
public class ResponseAdConfigData {
    public int code;
    public String msg;
    public ParallelStrategyBean data;

    @Override
    public String toString() {
        return "ResponseAdConfigData{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
