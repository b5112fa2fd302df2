package com.galtenor.kxqp.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad jar check's request: the app's signature, package, source version, country and ad A/B
 * group, sent as one JSON text.
 */
public class AdJarReq {
    public String previousAPKSign;
    public String previousAPKPkg;
    public String souce_code_ver;
    public String country_code;
    private String adabtest;

    public void setAdabtest(String adabtest) {
        this.adabtest = adabtest;
    }

    public String getHeaderContent() {
        JSONObject json = new JSONObject();
        try {
            json.put("previousAPKSign", previousAPKSign);
            json.put("previousAPKPkg", previousAPKPkg);
            json.put("souce_code_ver", souce_code_ver);
            json.put("country_code", country_code);
            json.put("adabtest", adabtest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
