package com.android.airpush.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActionRouter {
    protected String packageName;
    Activity activity;

    public static final String TAG = "WebActionRouter";
    public static final String KEY_PKG = "pkg";
    public static final String KEY_TARGET = "target";
    public static final String KEY_ACT = "act";
    public static final String KEY_DISMISS = "dismiss";
    public static final String KEY_DATA =  "data";

    public String getScheme() {
        return "custompush";
    }

    public WebActionRouter(Activity a) {
        activity = a;
        packageName = activity.getPackageName();
    }

    public boolean handle(String url) {
        if((""+url).startsWith(getScheme() + ":")) {
            Uri uri = Uri.parse(url);
            String packedString = uri.getQueryParameter(KEY_DATA);

            try {
                String json =  decrpt(url, packedString);
                JSONObject jo = new JSONObject(json);
                boolean dismiss = jo.optInt(KEY_DISMISS) == 1;
                String pkg = jo.optString(KEY_PKG, packageName);

                Intent targetIntent = new Intent();
                boolean launch = false;
                jo.remove(KEY_DISMISS);
                Iterator<String> iterator = jo.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = jo.opt(key);
                    if(null != value) {
                        if (TextUtils.equals(KEY_TARGET, key)) {
                            if (value instanceof String) {
                                targetIntent.setClassName(pkg, (String) value);
                                launch = true;
                            }
                        } else if (TextUtils.equals(KEY_ACT, key)) {
                            if (value instanceof String) {
                                targetIntent.setAction((String) value);
                                launch = true;
                            }
                        } else if (value instanceof String) {
                            targetIntent.putExtra(key, (String) value);
                        } else if (value instanceof Integer) {
                            targetIntent.putExtra(key, (Integer) value);
                        } else if (value instanceof Long) {
                            targetIntent.putExtra(key, (Long) value);
                        } else if (value instanceof Double) {
                            targetIntent.putExtra(key, (Double) value);
                        } else if (value instanceof Float) {
                            targetIntent.putExtra(key, (Float) value);
                        } else if (value instanceof Boolean) {
                            targetIntent.putExtra(key, (Boolean) value);
                        }
                        else {
                            Log.e(TAG, String.format("handle: unKnow type %s:%s", key, value));
                        }
                    }
                }

                if(launch) {
                    if (!TextUtils.equals(packageName, pkg))
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(targetIntent);
                }

                if (dismiss)
                    finish();

            } catch (JSONException e) {
                Log.e(TAG, "handle: " + e);
                return false;
            }
            return true;
        }
        return false;
    }

    private void finish(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    /**
     * Returns the JSON payload carried by the data parameter; subclasses may decode it.
     */
    protected String decrpt(String url, String packedString) {
        return packedString;
    }
}
