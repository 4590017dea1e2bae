package com.quabelor.xmobile.utils

import java.util.concurrent.TimeUnit

/**
 * The time between two instants (milliseconds since the epoch), as whole days and hours and the
 * minutes left over within the hour. A start after the end gives negative values.
 */
class Duration(startMillis: Long, endMillis: Long) {
    private val millis = endMillis - startMillis

    /** Whole days. */
    val days: Long = TimeUnit.MILLISECONDS.toDays(millis)

    /** Whole hours (all of them, not only those past the last whole day). */
    val hours: Long = TimeUnit.MILLISECONDS.toHours(millis)

    /** Minutes past the last whole hour (0-59). */
    val minutes: Long = TimeUnit.MILLISECONDS.toMinutes(millis) % 60
}
