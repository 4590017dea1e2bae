package com.quabelor.xmobile.utils.retrofit

import java.lang.reflect.Type
import java.util.Date

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Turns Date values of @Query, @Path and similar parameters into strings with [DateStringConverter];
 * it handles no other type, so Retrofit passes those on to the next factory.
 */
class DateStringConverterFactory : Converter.Factory() {

    override fun stringConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<*, String>? =
        if (type == Date::class.java) DateStringConverter() else null
}
