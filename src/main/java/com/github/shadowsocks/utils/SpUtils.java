/*
 * Wraps one named SharedPreferences file with typed get, put and commit helpers. getInstance
 * builds a fresh wrapper on each call. Wrappers opened with the same name share data, because the
 * framework serves the same preferences for a name within a process. With a null context the
 * wrapper holds no preferences: writers then do nothing and readers return the default, false, or
 * true for isEmpty. put methods use apply, which updates memory at once and writes to disk later;
 * commit methods write synchronously. Writers return the wrapper so calls can be chained.
 */
package com.github.shadowsocks.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Map;
import java.util.Set;

public class SpUtils {
    /**
     * Preference file in which FileUtil keeps config version numbers.
     */
    public static final String SP_TOTAL_INFO = "sp_total_info";
    /**
     * Joined with a process name to key that process's config version in SP_TOTAL_INFO.
     */
    public static final String SP_SSL_LOCAL_VERSION = "ss_local_update_ver_";
    public static final String SP_CONFIG = "sp_config";
    public static final String SP_EXTRAINFO = "extractInfo";

    /**
     * Stays null when the wrapper is built with a null context; every method checks it before use.
     */
    private SharedPreferences sp;

    private SpUtils(Context context, String spName) {
        if (context == null) {
            return;
        }

        int mode;
        // Before Honeycomb plain private mode is used; from Honeycomb on, the multi-process flag
        // makes the file reload when another process has changed it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mode = Context.MODE_PRIVATE;
        } else {
            mode = 4;// Context.MODE_MULTI_PROCESS;
        }
        sp = context.getSharedPreferences(spName, mode);
    }

    /**
     * Each call constructs a new wrapper; none is cached here.
     */
    public static SpUtils getInstance(Context context, String spName) {
        return new SpUtils(context, spName);
    }

    /**
     * 放入整型值
     *
     * @param key   key值
     * @param value value值
     */
    public SpUtils putInt(String key, int value) {
        if (sp == null) {
            return this;
        }

        // apply returns before the disk write finishes; use commitInt when the value must be on
        // disk before continuing.
        sp.edit().putInt(key, value).apply();

        return this;
    }

    /**
     * 同步提交
     *
     * @param key   key值
     * @param value value值
     */
    public SpUtils commitInt(String key, int value) {
        if (sp == null) {
            return this;
        }

        // commit blocks until the write completes; its success flag is discarded.
        sp.edit().putInt(key, value).commit();

        return this;
    }

    /**
     * 取出整型值
     *
     * @param key key值
     * @return 整型
     */
    public int getInt(String key, int defaultValue) {
        if (sp == null) {
            return defaultValue;
        }
        return sp.getInt(key, defaultValue);
    }

    /**
     * 放入长整型值
     *
     * @param key   key值
     * @param value value值
     */
    public SpUtils putLong(String key, long value) {
        if (sp == null) {
            return this;
        }

        sp.edit().putLong(key, value).apply();

        return this;
    }

    /**
     * 同步提交
     *
     * @param key   key值
     * @param value value值
     */
    public SpUtils commitLong(String key, long value) {
        if (sp == null) {
            return this;
        }

        sp.edit().putLong(key, value).commit();

        return this;
    }

    /**
     * 取出长整型值
     *
     * @param key key值
     * @return 长整型值
     */
    public long getLong(String key, Long defaultValue) {
        // Callers must pass a non-null default, since it is unboxed on both paths.
        if (sp == null) {
            return defaultValue;
        }
        return sp.getLong(key, defaultValue);
    }

    /**
     * 放入浮点值
     *
     * @param key   key值
     * @param value value值
     */
    public SpUtils putFloat(String key, float value) {
        if (sp == null) {
            return this;
        }

        sp.edit().putFloat(key, value).apply();

        return this;
    }

    /**
     * 同步提交
     *
     * @param key   key值
     * @param value value值
     */
    public SpUtils commitFloat(String key, float value) {
        if (sp == null) {
            return this;
        }

        sp.edit().putFloat(key, value).commit();

        return this;
    }

    /**
     * 取出浮点值
     *
     * @param key key值
     * @return 浮点值
     */
    public Float getFloat(String key, Float defaultValue) {
        if (sp == null) {
            return defaultValue;
        }
        return sp.getFloat(key, defaultValue);
    }

    /**
     * 放入布尔值
     *
     * @param key   key值
     * @param value value值
     */
    public SpUtils putBoolean(String key, boolean value) {
        if (sp == null) {
            return this;
        }

        sp.edit().putBoolean(key, value).apply();

        return this;
    }

    /**
     * 同步提交
     *
     * @param key   key值
     * @param value value值
     */
    public SpUtils commitBoolean(String key, boolean value) {
        if (sp == null) {
            return this;
        }

        sp.edit().putBoolean(key, value).commit();

        return this;
    }

    /**
     * 取出布尔值
     *
     * @param key key值
     * @return 布尔值
     */
    public Boolean getBoolean(String key, boolean defaultValue) {
        if (sp == null) {
            return defaultValue;
        }
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * 放入字符串值
     *
     * @param key   key值
     * @param value value值
     */
    public SpUtils putString(String key, String value) {
        if (sp == null) {
            return this;
        }

        sp.edit().putString(key, value).apply();

        return this;
    }

    /**
     * 取出字符串值
     *
     * @param key key值
     * @return 字符串值
     */
    public String getString(String key, String defaultValue) {
        if (sp == null) {
            return defaultValue;
        }
        return sp.getString(key, defaultValue);
    }

    public SpUtils putSet(String key, Set<String> value) {
        if (sp == null) {
            return this;
        }

        sp.edit().putStringSet(key, value).apply();

        return this;
    }

    public Set<String> getSet(String key, Set<String> defaultValue) {
        if (sp == null) {
            return defaultValue;
        }
        // The returned set belongs to the preferences and should not be modified by callers.
        return sp.getStringSet(key, defaultValue);
    }

    /**
     * 同步提交
     *
     * @param key   key值
     * @param value value值
     */
    public SpUtils commitString(String key, String value) {
        if (sp == null) {
            return this;
        }

        sp.edit().putString(key, value).commit();

        return this;
    }

    /**
     * 删除匹配的key
     *
     * @param key
     */
    public void remove(String key) {
        // Removes only a key that is present; isExist already gives false when there are no
        // preferences.
        if (isExist(key)) {
            if (sp == null) {
                return;
            }

            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * 判断key值是否存在
     *
     * @param key
     */
    public boolean isExist(String key) {
        if (sp == null) {
            return false;
        }

        return sp.contains(key);
    }

    /**
     * Exposes the raw preferences, which may be null, for needs these helpers do not cover.
     */
    public SharedPreferences getSp() {
        return sp;
    }

    /**
     * 清空数据
     */
    public boolean clear() {
        // Clears every key in this file synchronously; returns false when there are no preferences
        // or the write fails.
        if (sp == null) {
            return false;
        }

        return sp.edit().clear().commit();
    }

    /**
     * True when there are no preferences or the file holds no entries.
     */
    public boolean isEmpty() {
        if (sp == null) {
            return true;
        }

        Map<String, ?> all = sp.getAll();
        if (all == null || all.size() == 0) {
            return true;
        }

        return false;
    }
}
