/*
 * Stand-in for the BI analytics SDK (ByteDance AppLog under the names app.bisdk.*), which no
 * registry here serves: a plain stand-in that keeps what it is given (see BiSdk).
 */
package app.bisdk;

import org.json.JSONObject;

public interface BiDataObserver {
    void onIdLoaded(String did, String uuid, String ssid);

    void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldUuid, String newUuid,
            String oldSsid, String newSsid);

    void onAbVidsChange(String did, String ssid);

    void onRemoteConfigGet(boolean changed, JSONObject jsonObject);

    void onRemoteAbConfigGet(boolean changed, JSONObject jsonObject);
}
