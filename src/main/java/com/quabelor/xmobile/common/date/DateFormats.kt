/*
 * Formats the gap between two dates as localized plural days, hours and minutes, leaving out zero
 * parts and falling back to a just-now string.
 */
package com.quabelor.xmobile.common.date

import android.content.Context
import com.quabelor.xmobile.R
import java.util.Date
import java.util.concurrent.TimeUnit

object DateFormats {
    fun formatDuration(context: Context, fromDate: Date, toDate: Date): String {
        val diffMs = toDate.time - fromDate.time

        val days = TimeUnit.MILLISECONDS.toDays(diffMs).toInt()
        // Larger units are subtracted first, so a 26h 5m gap gives days 1, hours 2, mins 5.
        val hours = TimeUnit.MILLISECONDS.toHours(diffMs - days * 24L * 60 * 60 * 1000).toInt()
        val mins = TimeUnit.MILLISECONDS.toMinutes(
            diffMs - days * 24L * 60 * 60 * 1000 -
                    hours * 60L * 60 * 1000
        ).toInt()

        val durationBuilder = StringBuilder()
        if (days != 0) {
            durationBuilder.append(context.resources.getQuantityString(R.plurals.duration_days, days, days) + " ")
        }

        if (hours != 0) {
            durationBuilder.append(context.resources.getQuantityString(R.plurals.duration_hours, hours, hours) + " ")
        }

        if (mins != 0) {
            durationBuilder.append(context.resources.getQuantityString(R.plurals.duration_mins, mins, mins) + " ")
        }

        // Gaps under a minute make every part zero and end here.
        if (days + hours + mins == 0) {
            durationBuilder.append(context.resources.getString(R.string.time_just_now))
        }

        // trim drops the space left after the last part.
        return durationBuilder.toString().trim()
    }
}
