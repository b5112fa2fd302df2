package app.stats3;

import org.json.JSONObject;

import app.bisdk.BiDataObserver;

/**
 * A BI SDK observer that ignores every callback; a subclass takes the ones it needs.
 */
public class EmptyListenerAdapter implements BiDataObserver {

    @Override
    public void onIdLoaded(String did, String uuid, String ssid) {
    }

    @Override
    public void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldUuid, String newUuid,
            String oldSsid, String newSsid) {
    }

    @Override
    public void onAbVidsChange(String did, String ssid) {
    }

    @Override
    public void onRemoteConfigGet(boolean changed, JSONObject jsonObject) {
    }

    @Override
    public void onRemoteAbConfigGet(boolean changed, JSONObject jsonObject) {
    }
}
