package com.galtenor.kxqp.push.bean;

import java.io.Serializable;

/**
 * A push registration to report to the server: the push id (token), the phone maker's push channel
 * and its SDK version.
 */
public class PushBean implements Serializable {
    private final String pushId;
    private final String pushManufacturer;
    private final String pushVersion;

    public PushBean(String pushId, String pushManufacturer, String pushVersion) {
        this.pushId = pushId;
        this.pushManufacturer = pushManufacturer;
        this.pushVersion = pushVersion;
    }

    public String getPushId() {
        return pushId;
    }

    public String getPushManufacturer() {
        return pushManufacturer;
    }

    public String getPushVersion() {
        return pushVersion;
    }

    @Override
    public String toString() {
        return "PushBean{pushId=" + pushId + ", pushManufacturer=" + pushManufacturer + ", pushVersion=" + pushVersion + "}";
    }
}
