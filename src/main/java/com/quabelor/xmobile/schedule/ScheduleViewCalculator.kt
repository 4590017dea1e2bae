/*
 * Builds a day-by-day index of a schedule's shifts for the list UI, keeping only days from today
 * onward. Each shift is entered under every day it overlaps. Then each day of the current page
 * range gets an entry, with a placeholder shift when the day has none. The result is a sorted list
 * of days plus a map from day to shifts. `isOnCall` and `hasShifts` query that map by exact `Date`
 * key. With a null schedule or null shifts, both collections stay empty.
 */
package com.quabelor.xmobile.schedule

import com.quabelor.xmobile.model.schedule.Schedule
import com.quabelor.xmobile.model.schedule.Shift
import com.quabelor.xmobile.utils.MiscUtil
import java.util.Calendar
import java.util.Collections
import java.util.Date
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

class ScheduleViewCalculator(val schedule: Schedule?) {
    /**
     * Ends up sorted ascending with no duplicates, holding only days from today up to
     * `nextPageStartsAt`.
     */
    val dates = mutableListOf<Date>()
    /**
     * Keys are the `Date` after `MiscUtil.setToStartOfDay`. `hasShifts` looks up local-midnight
     * instants, so it only finds keys that were normalized the same way.
     */
    val shiftsByDate: MutableMap<Date, MutableList<Shift>> = HashMap()

    init {
        if (schedule?.shifts != null) {
            schedule?.shifts?.forEach { shift ->
                val today = Calendar.getInstance()
                MiscUtil.setToStartOfDay(today)
                val dateBeingChecked = Calendar.getInstance().apply { this.time = shift.startDate }
                MiscUtil.setToStartOfDay(dateBeingChecked)

                // Steps one day at a time while the day's start is before the shift end. A shift
                // from Mon 22:00 to Tue 06:00 lands on Mon and Tue. One ending exactly at Tue
                // 00:00 lands only on Mon.
                while (dateBeingChecked.time.before(shift.endDate)) {
                    // Skip days before today
                    if (dateBeingChecked.timeInMillis >= today.timeInMillis) {
                        if (!shiftsByDate.containsKey(dateBeingChecked.time)) {
                            shiftsByDate.put(dateBeingChecked.time, ArrayList())
                        }

                        // Add each shift only once per day
                        val list = shiftsByDate[dateBeingChecked.time]!!
                        // The comparison is by identity, so only the same `Shift` object listed
                        // twice is skipped. Equal but distinct objects are both added.
                        if (list.none { list -> list === shift && list.startDate!!.compareTo(shift.startDate) == 0 }) {
                            list.add(shift)
                        }

                        // Days at or past `nextPageStartsAt` still get a shift list but don't
                        // become visible dates. The `!!` throws if that field is null.
                        if (dateBeingChecked.timeInMillis < schedule!!.nextPageStartsAt!!.time && !dates.contains(dateBeingChecked.time)) {
                            dates.add(dateBeingChecked.time)
                        }
                    }

                    dateBeingChecked.add(Calendar.DAY_OF_MONTH, 1)
                }
            }

            // Second pass: fills in every remaining day of the current page range from today
            // onward.
            val today = Calendar.getInstance()
            MiscUtil.setToStartOfDay(today)
            val currentCalendar = Calendar.getInstance().apply { this.time = schedule!!.currentPageStartsAt }
            MiscUtil.setToStartOfDay(currentCalendar)

            while (currentCalendar.time.before(schedule!!.nextPageStartsAt)) {
                if (!dates.contains(currentCalendar.time) && currentCalendar.timeInMillis >= today.timeInMillis) {
                    dates.add(currentCalendar.time)

                    if (shiftsByDate[currentCalendar.time] == null) {
                        val shifts = ArrayList<Shift>()

                        // A placeholder so empty days still have an entry. `isOnCall` and
                        // `hasShifts` skip shifts flagged `isEmpty`.
                        val empty = Shift().apply { isEmpty = true }
                        shifts.add(empty)
                        shiftsByDate[currentCalendar.time] = shifts
                    }
                }

                currentCalendar.add(Calendar.DAY_OF_MONTH, 1)
            }

            // The shift pass adds days in shift order, so sorting is needed here.
            Collections.sort(dates)
        }
    }

    fun isOnCall(date: Date?): Boolean {
        if (date == null) {
            return false
        }

        // Needs a `Date` equal to the stored key. Any time other than the day's normalized start
        // misses and returns false.
        val shifts = shiftsByDate[date]
        return if (shifts != null) {
            shifts.any { shift -> !shift.isEmpty && shift.onCall }
        } else false
    }

    fun hasShifts(date: LocalDate?): Boolean {
        if (date == null) {
            return false
        }

        val zoneId = ZoneId.systemDefault()
        // Midnight of `date` in the system zone, matching how keys are built.
        val instant = date.atStartOfDay(zoneId).toInstant()
        val epochMilli: Long
        try {
            epochMilli = instant.toEpochMilli()
        } catch (e: ArithmeticException) {
            // Instants too far out for epoch milliseconds surface as `IllegalArgumentException`.
            throw IllegalArgumentException(e)
        }

        val shifts = shiftsByDate[Date(epochMilli)]
        // A day holding only the placeholder shift returns false.
        return shifts != null && !shifts.isEmpty() && shifts.any { shift -> !shift.isEmpty }
    }
}
