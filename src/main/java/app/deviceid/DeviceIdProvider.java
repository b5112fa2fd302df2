/*
 * Picks a device ID from the JSON returned by DeviceInfoSource.load. A non-empty "device_id" wins.
 * Otherwise a non-empty "aid" known to AccountRegistry yields that entry's id. "" means neither
 * applies, and null means no JSON or an error.
 */
package app.deviceid;

import android.text.TextUtils;

import deviceinfo.DeviceInfoSource;

import org.json.JSONObject;

import registry.AccountRegistry;

public class DeviceIdProvider {

    public static String getDeviceId() {
        JSONObject json = DeviceInfoSource.load();
        if (json ==null){
            return null;
        }
        try {
            // getString throws when "device_id" is missing, which ends in the catch and returns
            // null without trying "aid".
            String deviceId = json.getString("device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            String aid = json.getString("aid");
            if (!TextUtils.isEmpty(aid) && AccountRegistry.find(aid) != null) {
                return AccountRegistry.find(aid).getId();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
