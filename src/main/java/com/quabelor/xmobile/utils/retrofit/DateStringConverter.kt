/*
 * Turns a Date into a UTC string with second precision for Retrofit. For example, the epoch
 * instant becomes 1970-01-01T00:00:00Z, because the X pattern prints Z for a zero offset.
 */
package com.quabelor.xmobile.utils.retrofit

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import retrofit2.Converter

class DateStringConverter : Converter<Date, String> {

    /**
     * Locale.US keeps digits ASCII whatever the device locale is.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun convert(value: Date): String {
        return dateFormat.format(value)
    }

}
