/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the members the app
 * calls, loading each ad from the server stand-in (GDTAdSdk.fetch) and showing it as a plain
 * placeholder view, calling back the app's listeners as an ad service does.
 */
package com.qq.e.ads.nativ;

import org.json.JSONObject;

/** The app facts of an app ad, as the ad carries them. */
public class NativeUnifiedADAppMiitInfo {
    private final JSONObject app;

    NativeUnifiedADAppMiitInfo(JSONObject app) {
        this.app = app;
    }

    public String getAppName() {
        return app.optString("name");
    }

    public String getAuthorName() {
        return app.optString("author");
    }

    public String getVersionName() {
        return app.optString("version");
    }

    public String getPermissionsUrl() {
        return app.optString("permissions_url");
    }

    public String getPrivacyAgreement() {
        return app.optString("privacy_url");
    }

    public String getDescriptionUrl() {
        return app.optString("description_url");
    }
}
