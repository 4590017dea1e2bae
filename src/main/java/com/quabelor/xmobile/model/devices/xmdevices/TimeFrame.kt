/*
 * Holds one schedule window (name, start time, timezone, length in minutes, holiday flag and days)
 * that Jackson reads from JSON and Android passes in a Parcel. equals needs every field to match
 * and the days to be in the same order. isSameTimeFrame ignores name, timezone and day order.
 * writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.quabelor.xmobile.model.devices.xmdevices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Arrays
import java.util.Objects

@JsonIgnoreProperties(ignoreUnknown = true)
data class TimeFrame(@JsonProperty var name : String? = null,
                      @JsonProperty var startTime : String? = null,
                      @JsonProperty var timezone : String? = null,
                      @JsonProperty var durationInMinutes : Int = 0,
                     @JsonProperty var isExcludeHolidays : Boolean = false,
                     @JsonProperty var days : Array<String>? = null):Parcelable {

    /**
     * Arrays.equals compares days element by element, so order matters: ["MO","TU"] and
     * ["TU","MO"] are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as TimeFrame
        if (days != null) {
            if (that.days == null || !Arrays.equals(days, that.days)) return false
        } else if (that.days != null) return false
        return name == that.name && startTime == that.startTime && timezone == that.timezone && durationInMinutes == that.durationInMinutes && isExcludeHolidays == that.isExcludeHolidays
    }

    /**
     * Mixes the same fields as equals, so equal frames hash alike; a null name or timezone hashes
     * to 0 through Kotlin's nullable hashCode.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + if (startTime != null) startTime.hashCode() else 0
        result = 31 * result + timezone.hashCode()
        result = 31 * result + durationInMinutes
        result = 31 * result + java.lang.Boolean.valueOf(isExcludeHolidays).hashCode()
        result = 31 * result + if (days != null) Arrays.hashCode(days) else 0
        return result
    }

    /**
     * Days are compared as sorted copies, so the two orders above match here, and two null day
     * lists also match.
     */
    @JsonIgnore
    fun isSameTimeFrame(timeFrame: TimeFrame):Boolean {
        return Objects.deepEquals(sortedCopy(days),sortedCopy(timeFrame.days)) &&
                startTime == timeFrame.startTime &&
                durationInMinutes == timeFrame.durationInMinutes &&
                isExcludeHolidays == timeFrame.isExcludeHolidays
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(startTime)
        dest.writeString(timezone)
        dest.writeInt(durationInMinutes)
        dest.writeInt(if (isExcludeHolidays) 1 else 0)
        dest.writeStringArray(days)
    }

    /**
     * Reads fields in the order writeToParcel writes them; any nonzero int gives true, and a null
     * days array comes back as null.
     */
    private constructor(source: Parcel) : this(source.readString(),source.readString(),source.readString(),source.readInt(),(source.readInt() != 0),source.createStringArray())

    companion object {
        const val DEFAULT_DURATION = 1440
        const val DEFAULT_NAME = "24x7"
        const val TIMEFRAME_TIME_FORMAT = "HH:mm"

        @JvmField
        val CREATOR : Parcelable.Creator<TimeFrame> = object : Parcelable.Creator<TimeFrame> {
            override fun createFromParcel(source : Parcel): TimeFrame {
                return TimeFrame(source)
            }
            override fun newArray(size : Int): Array<TimeFrame?> {
                return arrayOfNulls(size)
            }
        }
        // Clones before sorting so the caller's days array keeps its order; null stays null.
        private fun <T> sortedCopy(ts:Array<T>?):Array<T>? {
           return ts?.clone()?.also {
               Arrays.sort(it)
           }
        }
    }
}
