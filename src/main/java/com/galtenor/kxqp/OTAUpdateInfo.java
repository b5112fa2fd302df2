/*
 * Holds one update entry (type, force flag, URL, version, size and MD5 string) and builds entries
 * from either the attributes of an XML element or a JSON response. Both parsers read the same six
 * keys and log them. They keep an entry only when all six keys are non-null, and the force flag is
 * true only for the exact value "1". The fields are public and mutable.
 */
package com.galtenor.kxqp;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class OTAUpdateInfo implements Serializable {

    /**
     * Every value is kept as the string it was received as; version and size are never converted
     * to numbers.
     */
    public String type, url, version, size, md5;
    public boolean force;

    public OTAUpdateInfo(String type, boolean force, String url, String version, String size, String md5) {
        this.type = type;
        this.force = force;
        this.url = url;
        this.version = version;
        this.size = size;
        this.md5 = md5;
    }

    @Override
    public String toString() {
        return "type=" + type + ";force=" + force + ";url=" + url + ";version=" + version + ";size=" + size + ";md5=" + md5 + ";";
    }

    /**
     * Reads attributes from the parser's current element. Returns null when the parser is null or
     * when any of the six attributes is absent.
     */
    public static OTAUpdateInfo parse(XmlPullParser parser, String TAG) {

        if (parser == null) {
            Log.v(TAG, "parser==null");
            return null;
        }
        String type = null, url = null, version = null, size = null, md5 = null;
        boolean flag = false;
        type = parser.getAttributeValue(null, "tp");
        String forcex = parser.getAttributeValue(null, "flag");
        url = parser.getAttributeValue(null, "source");
        version = parser.getAttributeValue(null, "vcode");
        size = parser.getAttributeValue(null, "vsize");
        md5 = parser.getAttributeValue(null, "vmd5");
        Log.d(TAG, "queryUpdateInfo flag=" + forcex + ", source=" + url + ", vcode=" + version + ", vsize=" + size + ", vmd5=" + md5 + ", type=" + type);

        if (type != null && forcex != null && url != null && version != null && size != null && md5 != null) {
            flag = forcex.equals("1");
            return new OTAUpdateInfo(type, flag, url, version, size, md5);
        }
        return null;
    }

    public static List<OTAUpdateInfo> parse(String result, String TAG) {
        List<OTAUpdateInfo> list = new ArrayList<OTAUpdateInfo>();

        try {
            JSONObject json = new JSONObject(result);
            // Without a "data" array, no entries are added and the list stays empty.
            JSONArray data = json.optJSONArray("data");

            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    // Any exception, such as malformed JSON or an array element that is not an
                    // object, is caught and logged. The list built so far is returned, so callers
                    // never get null.
                    JSONObject object = data.optJSONObject(i);
                    String type = object.optString("tp");
                    // optString returns "" for a missing key, so absent fields arrive as empty
                    // strings.
                    String forcex = object.optString("flag");
                    String url = object.optString("source");
                    String version = object.optString("vcode");
                    String size = object.optString("vsize");
                    String md5 = object.optString("vmd5");
                    boolean flag = false;
                    Log.d(TAG, "queryUpdateInfo flag=" + forcex + ", source=" + url + ", vcode=" + version + ", vsize=" + size + ", vmd5=" + md5 + ", type=" + type);

                    if (type != null && forcex != null && url != null && version != null && size != null && md5 != null) {
                        flag = forcex.equals("1");
                        list.add(new OTAUpdateInfo(type, flag, url, version, size, md5));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
