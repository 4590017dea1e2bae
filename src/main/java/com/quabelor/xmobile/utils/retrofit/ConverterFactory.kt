/*
 * Builds the two Retrofit converter factories once, when the object is first used, and hands them
 * to every caller. One is a Jackson JSON factory with the same mapper settings as the app's other
 * JSON helpers. The other converts Date values to strings. The create functions return these same
 * instances rather than new ones.
 */
package com.quabelor.xmobile.utils.retrofit

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule

import retrofit2.Converter
import retrofit2.converter.jackson.JacksonConverterFactory

object ConverterFactory {
    @JvmStatic
    val jacksonConverterFactory: Converter.Factory
    @JvmStatic
    val dateStringConverterFactory: Converter.Factory

    init {
        // Field visibility ANY lets Jackson read and write fields directly, including private ones
        // without getters.
        val jacksonHelper = ObjectMapper()
                .registerModule(KotlinModule())
                .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
        jacksonConverterFactory = JacksonConverterFactory.create(jacksonHelper)
        dateStringConverterFactory = DateStringConverterFactory()
    }

    /** The JSON (Jackson) converter for request and response bodies. */
    @JvmStatic
    fun createJsonConverterFactory(): Converter.Factory = jacksonConverterFactory

    /** The converter tried first: it writes Date parameters of URLs as ISO-8601 UTC strings. */
    @JvmStatic
    fun createPrimaryConverterFactory(): Converter.Factory = dateStringConverterFactory
}
