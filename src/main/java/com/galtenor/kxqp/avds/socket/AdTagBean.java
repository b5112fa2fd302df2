package com.galtenor.kxqp.avds.socket;

/**
 * The tag and strategy type (ty) that the ad socket gave one ad type's last load.
 */
public class AdTagBean {
    public String tag;
    public String ty;
}
