/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the members the app
 * calls, loading each ad from the server stand-in (GDTAdSdk.fetch) and showing it as a plain
 * placeholder view, calling back the app's listeners as an ad service does.
 */
package com.qq.e.ads.rewardvideo;

/** The user id and custom data that the ad server hands back with the reward. */
public class ServerSideVerificationOptions {
    private final String userId;
    private final String customData;

    private ServerSideVerificationOptions(String userId, String customData) {
        this.userId = userId;
        this.customData = customData;
    }

    public String getUserId() {
        return userId;
    }

    public String getCustomData() {
        return customData;
    }

    public static class Builder {
        private String userId;
        private String customData;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(userId, customData);
        }
    }
}
