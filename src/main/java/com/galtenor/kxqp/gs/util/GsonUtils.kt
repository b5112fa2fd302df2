/*
 * Wraps one shared Gson instance for JSON conversion, and turns any object into a string-keyed map
 * by serializing it and parsing the JSON back.
 */
package com.galtenor.kxqp.gs.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object GsonUtils {
  private val gson: Gson = Gson()

  @JvmStatic
  fun toMap(bean: Any): HashMap<String, Any> {
    val result: HashMap<String, Any>
    try {
      result = gson.fromJson(toJson(bean), object : TypeToken<HashMap<String, Any>>() {

      }.type)
    } catch (e: Exception) {
      return HashMap()
    }

    return result
  }

  @JvmStatic
  fun <T> fromJson(json: String, classOfT: Class<T>): T? {
    return gson.fromJson(json, classOfT)
  }

  @JvmStatic
  fun <T> fromJsonType(json: String, typeOfT: Type): T? {
    return gson.fromJson(json, typeOfT)
  }

  @JvmStatic
  fun getGson(): Gson {
    return gson
  }

  @JvmStatic
  fun toJson(obj: Any): String {
    return gson.toJson(obj)
  }
}
