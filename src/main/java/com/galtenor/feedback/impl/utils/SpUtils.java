/*
 * Null-tolerant wrapper over one named SharedPreferences file opened with MODE_MULTI_PROCESS.
 * getInstance builds a new wrapper on every call. When the Context is null the store stays null,
 * most methods degrade to no-ops that return this, the supplied default, or false (true for
 * isEmpty), and getSp returns null. Setters return this for chaining. The put and apply variants
 * write with apply, which updates memory at once and saves to disk later, while commit variants
 * write to disk before returning.
 */
package com.galtenor.feedback.impl.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.log.LogUtil;

import java.util.Map;

public class SpUtils {

    /**
     * Stays null when the constructor got no Context; each accessor but getSp checks it first.
     */
    private SharedPreferences sp;

    private SpUtils(Context context, String name) {
        if (context == null) {
            //cannot create a SharedPreferences because context is null
            return;
        }
        // MODE_MULTI_PROCESS is the flag that makes Android re-check the file for writes from
        // other processes when it is opened.
        sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    /**
     * No caching in this class: each call wraps whatever SharedPreferences the Context returns for
     * name.
     */
    public static SpUtils getInstance(Context context, String name) {
        return new SpUtils(context, name);
    }

    public SpUtils putInt(String key, int value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putInt(key, value).apply();
        return this;
    }


    /**
     * commit blocks until the write reaches disk; its success flag is dropped, so callers cannot
     * tell a failed write.
     */
    public SpUtils commitInt(String key, int value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putInt(key, value).commit();
        return this;
    }

    public SpUtils applyInt(String key, int value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putInt(key, value).apply();
        return this;
    }

    public int getInt(String key, int value) {
        if (sp == null) {
            return value;
        }
        return sp.getInt(key, value);
    }

    public SpUtils putLong(String key, long value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putLong(key, value).apply();
        return this;
    }

    public SpUtils commitLong(String key, long value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putLong(key, value).commit();
        return this;
    }

    public SpUtils applyLong(String key, long value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putLong(key, value).apply();
        return this;
    }

    public long getLong(String key, Long value) {
        if (sp == null) {
            return value;
        }
        return sp.getLong(key, value);
    }

    public SpUtils putFloat(String key, float value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putFloat(key, value).apply();
        return this;
    }

    public SpUtils commitFloat(String key, float value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putFloat(key, value).commit();
        return this;
    }

    public Float getFloat(String key, Float id) {
        if (sp == null) {
            return id;
        }
        return sp.getFloat(key, id);
    }

    public SpUtils putBoolean(String key, boolean value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putBoolean(key, value).apply();
        return this;
    }

    public SpUtils commitBoolean(String key, boolean value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putBoolean(key, value).commit();
        return this;
    }

    public Boolean getBoolean(String key, boolean id) {
        if (sp == null) {
            return id;
        }
        return sp.getBoolean(key, id);
    }

    public SpUtils putString(String key, String value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putString(key, value).apply();
        return this;
    }

    public String getString(String key, String id) {
        if (sp == null) {
            return id;
        }
        return sp.getString(key, id);
    }

    public SpUtils commitString(String key, String value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putString(key, value).commit();
        return this;
    }

    public SpUtils applyString(String key, String value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putString(key, value).apply();
        return this;
    }

    /**
     * Checks for the key first, so a missing key opens no editor; the removal is saved with apply.
     */
    public void remove(String key) {
        if (isExist(key)) {
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(key);
                editor.apply();
            }
        }
    }

    public boolean isExist(String key) {
        if (sp == null) {
            return false;
        }
        return sp.contains(key);
    }

    public SharedPreferences getSp() {
        return sp;
    }

    public boolean clear() {
        if (sp == null) {
            return false;
        }
        // Uses commit, so the result is true only when the emptied file was written successfully.
        return sp.edit().clear().commit();
    }

    /**
     * True with no store or with no entries.
     */
    public boolean isEmpty() {
        if (sp == null) {
            return true;
        }
        Map<String, ?> all = sp.getAll();
        return all == null || all.size() == 0;

    }

    /**
     * All pairs go into one editor and are saved by a single apply, so they land together; each
     * pair is logged first. A null map or store writes nothing, keys already present are
     * overwritten and other keys are kept.
     */
    public void putAPPCooperationList(Map<String, String> hashMap) {
        if (sp == null || hashMap == null) {
            return;
        }
        SharedPreferences.Editor edit = sp.edit();
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            LogUtil.d("SpUtils", "Key: " + entry.getKey() + " Value: " + entry.getValue());
            edit.putString(entry.getKey(), entry.getValue());
        }
        edit.apply();
    }

}
