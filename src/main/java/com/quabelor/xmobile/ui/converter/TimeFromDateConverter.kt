package com.quabelor.xmobile.ui.converter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Converter that converts a [java.util.Date] object to a string showing the time in a
 * readable format.
 *
 */
class TimeFromDateConverter : Converter<Date?, String?> {
  /**
   * Created once and reused by every call; SimpleDateFormat instances must not be shared across
   * threads.
   */
  private val timeFormat = SimpleDateFormat(TIME_FORMAT, Locale.US)
  override fun convert(input: Date?) = input?.let {
    timeFormat.format(input)
  } ?: ""

  private companion object {
    const val TIME_FORMAT = "h:mm aa zzz"
  }
}
