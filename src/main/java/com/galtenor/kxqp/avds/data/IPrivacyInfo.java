package com.galtenor.kxqp.avds.data;

/**
 * The app facts that an app ad must show: name, developer, version, permissions and privacy links.
 */
public interface IPrivacyInfo {
    String getAppName();

    String getDeveloper();

    String getVersion();

    String getPermission();

    String getPrivacy();
}
