package com.quabelor.xmobile.ui.converter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Converter that converts a [java.util.Date] object to a string showing the date in a
 * readable format.
 *
 */
class DateConverter : Converter<Date?, String?> {
  override fun convert(input: Date?): String? {
    // US locale keeps day and month names in English whatever the device language.
    val locale = Locale.US
    val timeZone = TimeZone.getDefault()
    // Null input gives an empty string rather than null.
    return if (input == null) {
      ""
    } else {
      SimpleDateFormat(DATE_FORMAT, locale)
        .apply {
          this.timeZone = timeZone
        }
        .format(input)
    }
  }

  private companion object {
    const val DATE_FORMAT = "EEE, MMM dd, yyyy"
  }
}
