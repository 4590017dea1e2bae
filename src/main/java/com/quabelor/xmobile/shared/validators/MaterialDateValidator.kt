/*
 * Date validator for the Material date picker that accepts dates within an optional inclusive
 * range. Each bound is rebuilt as UTC midnight of its calendar day, so it compares with the
 * picker's UTC millisecond values. Only the original calendars are parceled, and the UTC copies
 * are rebuilt when unparceled.
 */
package com.quabelor.xmobile.shared.validators

import android.os.Parcel
import android.os.Parcelable
import com.google.android.material.datepicker.CalendarConstraints
import java.util.Calendar
import java.util.TimeZone

data class MaterialDateValidator(
    val startDate: Calendar? = null,
    val endDate: Calendar? = null,
) : CalendarConstraints.DateValidator {
    private val utcStartDate: Calendar? = startDate?.let {
        Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            .apply {
                // Clearing first drops time-of-day fields, so a start at 15:30 local time becomes
                // 00:00 UTC on that same day.
                clear()
                set(it[Calendar.YEAR], it[Calendar.MONTH], it[Calendar.DAY_OF_MONTH])
            }
    }

    private val utcEndDate: Calendar? = endDate?.let {
        Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            .apply {
                clear()
                set(it[Calendar.YEAR], it[Calendar.MONTH], it[Calendar.DAY_OF_MONTH])
            }
    }

    // A date is valid when it is on or after the start date, and on or before the end date.
    override fun isValid(date: Long): Boolean =
        (utcStartDate == null || utcStartDate.timeInMillis <= date) &&
            (utcEndDate == null || utcEndDate.timeInMillis >= date)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(startDate)
        parcel.writeSerializable(endDate)
    }

    /**
     * Read order must match writeToParcel: start first, then end.
     */
    companion object CREATOR : Parcelable.Creator<MaterialDateValidator> {
        override fun createFromParcel(parcel: Parcel) = MaterialDateValidator(
            parcel.readSerializable() as Calendar?,
            parcel.readSerializable() as Calendar?
        )

        override fun newArray(size: Int): Array<MaterialDateValidator?> = arrayOfNulls(size)
    }
}
