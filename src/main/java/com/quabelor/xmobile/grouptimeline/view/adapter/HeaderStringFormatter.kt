/*
 * Turns schedule data into display strings for timeline headers. A recurrence becomes a localized
 * phrase, and an on-call entry's start and end become a date range or a time range. The caller
 * supplies the date and time patterns, which two formatters, created once per instance, apply in
 * the given time zone with US locale symbols. All text pieces come from Android string resources,
 * and most missing pieces are dropped or left blank rather than failing.
 */
package com.quabelor.xmobile.grouptimeline.view.adapter

import android.content.Context

import androidx.annotation.StringRes

import com.quabelor.xmobile.R
import com.quabelor.xmobile.model.xm.XMDailyRecurrence
import com.quabelor.xmobile.model.xm.XMEveryWeekdayRecurrence
import com.quabelor.xmobile.model.xm.XMEveryWeekendDayRecurrence
import com.quabelor.xmobile.model.xm.XMHolidayRecurrence
import com.quabelor.xmobile.model.xm.XMMonthlyRecurrence
import com.quabelor.xmobile.model.xm.XMOnCall
import com.quabelor.xmobile.model.xm.XMOnceRecurrence
import com.quabelor.xmobile.model.xm.XMRecurrence
import com.quabelor.xmobile.model.xm.XMRecurrenceDayOfWeek
import com.quabelor.xmobile.model.xm.XMWeeklyRecurrence
import com.quabelor.xmobile.model.xm.XMYearlyRecurrence

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class HeaderStringFormatter(
    private val context: Context,
    systemTimeFormat: String,
    systemDateFormat: String,
    timeZone: TimeZone
) {
    /**
     * SimpleDateFormat keeps mutable state, so an instance of this class and its formatters should
     * be used from one thread at a time.
     */
    private val timeFormatter = SimpleDateFormat(systemTimeFormat, Locale.US).apply {
        this.timeZone = timeZone
    }

    private val dateFormatter = SimpleDateFormat(systemDateFormat, Locale.US).apply {
        this.timeZone = timeZone
    }

    private fun resolveString(@StringRes id: Int) = context.getString(id)

    /**
     * Returns null for a null recurrence, an unrecognized subtype, or a monthly recurrence whose
     * on field is null. Each other subtype except monthly maps to one fixed string, and monthly is
     * assembled from parts.
     */
    fun formatRecurrence(recurrence: XMRecurrence?): String? {
        return when (recurrence) {
            is XMOnceRecurrence -> resolveString(R.string.schedule_recurrence_once)
            is XMHolidayRecurrence -> resolveString(R.string.schedule_recurrence_holidays)
            is XMMonthlyRecurrence -> {
                recurrence.on?.let {
                    when (it) {
                        XMMonthlyRecurrence.XMRecurrenceOn.DAY_OF_WEEK -> {
                            // A missing classifier or day leaves an empty slot in the template
                            // instead of making the result null.
                            val classifier = recurrence.dayOfWeekClassifier?.let {
                                when (it) {
                                    XMMonthlyRecurrence.XMRecurrenceDayOfWeekClassifier.FIRST -> resolveString(
                                        R.string.schedule_day_classifier_first
                                    )
                                    XMMonthlyRecurrence.XMRecurrenceDayOfWeekClassifier.SECOND -> resolveString(
                                        R.string.schedule_day_classifier_second
                                    )
                                    XMMonthlyRecurrence.XMRecurrenceDayOfWeekClassifier.THIRD ->
                                        resolveString(R.string.schedule_day_classifier_third)
                                    XMMonthlyRecurrence.XMRecurrenceDayOfWeekClassifier.FOURTH -> resolveString(
                                        R.string.schedule_day_classifier_fourth
                                    )
                                    XMMonthlyRecurrence.XMRecurrenceDayOfWeekClassifier.LAST ->
                                        resolveString(R.string.schedule_day_classifier_last)
                                }
                            }
                            // Each day enum value maps to its abbreviation resource, and any other
                            // value gives null and so an empty slot.
                            val dayOfWeek = recurrence.dayOfWeek?.let {
                                when (it) {
                                    XMRecurrenceDayOfWeek.SU -> resolveString(R.string.schedule_day_abbrev_su)
                                    XMRecurrenceDayOfWeek.MO -> resolveString(R.string.schedule_day_abbrev_mo)
                                    XMRecurrenceDayOfWeek.TU -> resolveString(R.string.schedule_day_abbrev_tu)
                                    XMRecurrenceDayOfWeek.WE -> resolveString(R.string.schedule_day_abbrev_we)
                                    XMRecurrenceDayOfWeek.TH -> resolveString(R.string.schedule_day_abbrev_th)
                                    XMRecurrenceDayOfWeek.FR -> resolveString(R.string.schedule_day_abbrev_fr)
                                    XMRecurrenceDayOfWeek.SA -> resolveString(R.string.schedule_day_abbrev_sa)
                                    else -> null
                                }
                            }
                            // The classifier fills the first format argument and the day fills the
                            // second, e.g. the third-classifier and Tuesday strings for a schedule
                            // on the third Tuesday.
                            context.getString(R.string.schedule_recurrence_day_of_week, classifier ?: "", dayOfWeek ?: "")
                        }
                        XMMonthlyRecurrence.XMRecurrenceOn.DATE_OF_MONTH -> {
                            // LAST selects its own string. A numeric value n picks entry n - 1 of
                            // the ordinal array, so "1" gives the first entry, and a number
                            // outside 1 to the array length throws. Non-numeric text leaves an
                            // empty slot.
                            val dateOfMonth = recurrence.dateOfMonth?.let {
                                if (it == "LAST") {
                                    resolveString(R.string.schedule_day_of_month_last)
                                } else {
                                    it.toIntOrNull()?.let {
                                        context.resources.getStringArray(R.array.schedule_day_of_month_ordinal)[it - 1]
                                    }
                                }
                            }
                            context.getString(R.string.schedule_recurrence_date_of_month, dateOfMonth ?: "")
                        }
                    }
                }
            }
            is XMDailyRecurrence -> resolveString(R.string.schedule_recurrence_daily)
            is XMWeeklyRecurrence -> resolveString(R.string.schedule_recurrence_weekly)
            is XMEveryWeekdayRecurrence -> resolveString(R.string.schedule_recurrence_weekday)
            is XMEveryWeekendDayRecurrence -> resolveString(R.string.schedule_recurrence_weekend)
            is XMYearlyRecurrence -> resolveString(R.string.schedule_recurrence_yearly)
            else -> null
        }
    }

    fun formatDateRange(onCall: XMOnCall): String {
        // A null start or end is left out, so a range with only one end shows a single date, and a
        // range with neither gives an empty string.
        val fromDate = onCall.start?.let {
            try {
                dateFormatter.format(it)
            } catch (pe: ParseException) {
                null
            }
        }
        val toDate = onCall.end?.let {
            try {
                dateFormatter.format(it)
            } catch (pe: ParseException) {
                null
            }
        }

        val separator = " ${resolveString(R.string.schedule_date_separator)} "
        // distinct merges equal texts: if start and end format to the same date, only one date is
        // shown and no separator appears.
        return listOf(fromDate, toDate).filterNotNull().distinct().joinToString(separator = separator)
    }

    /**
     * Follows the same steps as formatDateRange but uses the time pattern and the time separator.
     */
    fun formatTimeRange(onCall: XMOnCall): String {
        val fromDate = onCall.start?.let {
            try {
                timeFormatter.format(it)
            } catch (pe: ParseException) {
                null
            }
        }
        val toDate = onCall.end?.let {
            try {
                timeFormatter.format(it)
            } catch (pe: ParseException) {
                null
            }
        }

        val separator = " ${resolveString(R.string.schedule_time_separator)} "
        // Unlike the date range, equal times are not merged, so identical start and end times both
        // appear around the separator.
        return listOf(fromDate, toDate).filterNotNull().joinToString(separator = separator)
    }
}
