/*
 * Models one scheduled shift that Jackson reads from JSON and that passes between Android
 * components as a Parcelable. Identity rests on shiftId alone. isAllDayShift builds on
 * isSameDayShift, and both judge the dates in the default time zone. writeToParcel and CREATOR
 * must handle the same fields in the same order.
 */
package com.quabelor.xmobile.model.schedule

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.utils.MiscUtil

import java.util.Calendar
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
data class Shift(
    @JsonProperty("startDate")
    var startDate: Date? = null,
    @JsonProperty("endDate")
    var endDate: Date? = null,
    @JsonProperty("shiftName")
    val shiftName: String? = null,
    @JsonProperty("shiftId")
    val shiftId: Long? = null,
    @JsonProperty("teamName")
    val teamName: String? = null,
    @JsonProperty("onCall")
    val onCall: Boolean = false,
    @JsonProperty("temporaryReplacement")
    val temporaryReplacement: Boolean = false,
    @JsonProperty("temporaryReplacementString")
    val temporaryReplacementString: String? = null
) : Parcelable {

    /**
     * Kept out of JSON, the parcel and the constructor, so a parceled or copied shift comes back
     * with false.
     */
    @JsonIgnore
    var isEmpty: Boolean = false

    /**
     * Replaces data-class equality: shifts match when their shiftId values match, whatever their
     * dates or names, and two shifts with null ids also match. hashCode uses the same key.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is Shift) {
            false
        } else shiftId == other.shiftId
    }

    override fun hashCode(): Int {
        return shiftId?.hashCode() ?: 0
    }

    /**
     * True only for a same-day shift whose start equals the value MiscUtil.clearTime leaves in the
     * calendar and whose end is exactly one day after the start. Example: 00:00 to 00:00 the next
     * day passes isSameDayShift, because the end steps back to 23:59:59.999, and then the end
     * check matches. A null date gives false.
     */
    fun isAllDayShift(): Boolean {
        startDate?.let { startDate ->
            endDate?.let { endDate ->
                if (!isSameDayShift()) {
                    return false
                }

                val begin = Calendar.getInstance()
                begin.time = this.startDate
                MiscUtil.clearTime(begin)
                val end = Calendar.getInstance()
                end.time = this.startDate
                end.add(Calendar.DAY_OF_YEAR, 1)
                return begin.time == startDate && end.time == endDate
            }
        }

        return false
    }

    /**
     * Compares the DAY_OF_YEAR of the start with that of the end minus one millisecond; a null
     * date gives false. Example: 22:00 to the next midnight gives true, while 22:00 to 00:01 gives
     * false.
     */
    fun isSameDayShift(): Boolean {
        startDate?.let { startDate ->
            endDate?.let { endDate ->
                val startCal = Calendar.getInstance()
                startCal.time = this.startDate
                val endCal = Calendar.getInstance()
                endCal.time = endDate
                // Step back one millisecond so an end time of exactly midnight
                // counts as the day before it.
                endCal.add(Calendar.MILLISECOND, -1)
                return startCal.get(Calendar.DAY_OF_YEAR) == endCal.get(Calendar.DAY_OF_YEAR)
            }
        }

        return false
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The shiftId flag int lets CREATOR tell a null id from a value, and booleans travel as 1 or
     * 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(this.startDate)
        parcel.writeSerializable(this.endDate)
        parcel.writeString(this.shiftName)
        if (shiftId != null) {
            parcel.writeInt(1)
            parcel.writeLong(this.shiftId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.teamName)
        parcel.writeInt(if (this.onCall) 1 else 0)
        parcel.writeInt(if (this.temporaryReplacement) 1 else 0)
        parcel.writeString(this.temporaryReplacementString)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Shift> {
            override fun createFromParcel(`in`: Parcel): Shift {
                return Shift(
                    startDate = `in`.readSerializable() as Date?,
                    endDate = `in`.readSerializable() as Date?,
                    shiftName = `in`.readString(),
                    shiftId = if (`in`.readInt() != 0) java.lang.Long.valueOf(`in`.readLong()) else null,
                    teamName = `in`.readString(),
                    onCall = `in`.readInt() != 0,
                    temporaryReplacement = `in`.readInt() != 0,
                    temporaryReplacementString = `in`.readString()
                )
            }

            override fun newArray(size: Int): Array<Shift?> {
                return arrayOfNulls(size)
            }
        }
    }
}
