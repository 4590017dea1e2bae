/*
 * Models one page of an on-call schedule from JSON, with paging fields that point to the following
 * page, and copies it through a Parcel. Booleans go out as ints, nullable dates as Serializable,
 * the next-records URL as a string, and shifts as a count followed by each shift. createFromParcel
 * reads that same sequence, so the write and read orders must stay identical.
 */
package com.quabelor.xmobile.model.schedule

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
data class Schedule(@JsonProperty("onCall") val onCall: Boolean,
                    @JsonProperty("until") var until: Date?,
                    @JsonProperty("hasNextPage") val hasNextPage: Boolean,
                    @JsonProperty("currentPageStartsAt") var currentPageStartsAt: Date?,
                    @JsonProperty("nextPageStartsAt") var nextPageStartsAt: Date?,
                    @JsonProperty("nextRecordsUrl") val nextRecordsUrl: String?,
                    @JsonProperty("shifts") val shifts: List<Shift>) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Booleans are encoded as 1 or 0, and on reading, any non-zero value means true.
        dest.writeInt(if (onCall) 1 else 0)
        // writeSerializable accepts null, so a missing date round-trips as null through the Date?
        // cast.
        dest.writeSerializable(until)
        dest.writeInt(if (hasNextPage) 1 else 0)
        dest.writeSerializable(currentPageStartsAt)
        dest.writeSerializable(nextPageStartsAt)
        dest.writeString(nextRecordsUrl)
        // list is written as its size followed by each element
        dest.writeInt(shifts.size)
        shifts.forEach { it.writeToParcel(dest, 0) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Schedule> = object : Parcelable.Creator<Schedule> {
            override fun createFromParcel(source: Parcel): Schedule {
                val onCall = source.readInt() != 0
                val until = source.readSerializable() as Date?
                val hasNextPage = source.readInt() != 0
                val currentPageStartsAt = source.readSerializable() as Date?
                val nextPageStartsAt = source.readSerializable() as Date?
                val nextRecordsUrl = source.readString()
                // A count of 2 reads two shifts, 0 leaves the list empty, and a negative count
                // makes the ArrayList constructor throw.
                var size = source.readInt()
                val shifts = ArrayList<Shift>(size)
                while (size != 0) {
                    shifts.add(Shift.CREATOR.createFromParcel(source) as Shift)
                    size--
                }
                return Schedule(onCall, until, hasNextPage, currentPageStartsAt, nextPageStartsAt,
                        nextRecordsUrl, shifts)
            }

            override fun newArray(size: Int) = arrayOfNulls<Schedule>(size)
        }
    }
}
