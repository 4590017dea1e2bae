/*
 * Converts between objects and JSON with a Jackson mapper that reads and writes fields of any
 * visibility, supports Kotlin classes and maps unknown enum values to their default. jsonToMap
 * reads a flat JSON object of strings with org.json instead. Failures are logged and returned as
 * null or an empty map rather than thrown, and each call builds its own mapper.
 */
package com.quabelor.xmobile.utils

import android.text.TextUtils

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.google.common.base.Strings
import com.quabelor.xmobile.XLog

import java.io.IOException

import org.json.JSONObject

object ImageUtil {
    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        // Null or empty JSON returns null before any mapper is built.
        if(Strings.isNullOrEmpty(json)) return null
        // Jackson's parse and mapping errors are IOExceptions, so malformed JSON is logged and
        // gives null.
        try{
            val jacksonHelper = ObjectMapper()
                    .registerModule(KotlinModule())
                    .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                    .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
            return jacksonHelper.readValue(json, clazz)
        } catch (e: IOException) {
            XLog.logErrorThrowable("XSharedPreferencesUtil", String.format("Failed to parse object '%s'.", json), e)
            return null
        }
    }

    @JvmStatic
    fun jsonToMap(storedValue: String?): Map<String, String> {
        val map = HashMap<String, String>()
        // Null or empty input returns an empty map.
        if (!TextUtils.isEmpty(storedValue)) {
            try {
                val jsonObject = JSONObject(storedValue)
                val keysItr: Iterator<*> = jsonObject.keys()
                while (keysItr.hasNext()) {
                    val key = keysItr.next() as String
                    // Every value must be a string. A number, boolean, nested object or
                    // JSONObject.NULL fails this cast, and the catch below swallows the error. The
                    // entries put before that key stay in the map, and the remaining keys are
                    // skipped.
                    val value = jsonObject[key] as String
                    map[key] = value
                }
            } catch (e: Exception) {
                XLog.logError("XSharedPreferencesUtil", "Error loading map from JSON string")
            }
        }
        return map
    }


    @JvmStatic
    fun toJson(value: Any?): String? {
        // Null input returns Kotlin null rather than the JSON text null.
        if(value == null) return null
        val jacksonHelper = ObjectMapper()
                .registerModule(KotlinModule())
                .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
        try {
            return jacksonHelper.writeValueAsString(value)
        } catch (e: JsonProcessingException) {
            XLog.logErrorThrowable("XSharedPreferencesUtil", String.format("Error serializing %s to JSON string", value.toString()), e)
        }
        // Serialization errors are logged in the catch above and end here as null.
        return null
    }
}
