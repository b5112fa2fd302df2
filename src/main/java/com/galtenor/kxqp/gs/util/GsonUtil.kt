/*
 * Keeps one shared Gson instance and reuses it for object-to-JSON, JSON-to-object and bean-to-map
 * conversions.
 */
package com.galtenor.kxqp.gs.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object GsonUtil {


    private val gson = Gson()

    @JvmStatic
    fun getGson(): Gson {
        return gson
    }

    @JvmStatic
    fun toJson(obj: Any): String {
        return gson.toJson(obj)
    }

    @JvmStatic
    fun <T> fromJson(json: String, classOfT: Class<T>): T? {
        // Gson returns null for empty JSON input, which is why the result is nullable.
        return gson.fromJson(json, classOfT)
    }

    /**
     * Serializes the bean and parses it back as a map, so numbers come back as Double and nested
     * objects as maps. Any exception yields an empty map.
     */
    @JvmStatic
    fun toMap(bean: Any): HashMap<String, Any> {
        try {
            val json = toJson(bean)
            return gson.fromJson<HashMap<String, Any>>(json,
                object : TypeToken<HashMap<String, Any>>() {}.type)
        } catch (e: Exception) {
            return hashMapOf()
        }
    }
}
