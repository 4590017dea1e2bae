/*
 * Holds the timing of a tracked event as Jackson reads it through the annotated constructor: a
 * status string, elapsed milliseconds, and start and end strings. It also moves this data through
 * a Parcel. writeToParcel and createFromParcel must list the four fields in the same order,
 * because the parcel stores no field names.
 */
package com.quabelor.xmobile.model.tracking

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class EventTimelineStatistics(
    @param:JsonProperty("eventStatus") val eventStatus: String?,
    @param:JsonProperty("elapsedTimeInMs") val elapsedTimeInMs: Long,
    @param:JsonProperty("startDateTime") val startDateTime: String?,
    @param:JsonProperty("endDateTime") val endDateTime: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Order is eventStatus, elapsedTimeInMs, startDateTime, endDateTime. A new field has to be
        // appended here and read at the same position in createFromParcel.
        dest.writeString(eventStatus)
        dest.writeLong(elapsedTimeInMs)
        dest.writeString(startDateTime)
        dest.writeString(endDateTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventTimelineStatistics?> =
            object : Parcelable.Creator<EventTimelineStatistics?> {
                override fun createFromParcel(source: Parcel): EventTimelineStatistics? {
                    return EventTimelineStatistics(
                        source.readString(),
                        source.readLong(),
                        source.readString(),
                        source.readString()
                    )
                }

                override fun newArray(size: Int): Array<EventTimelineStatistics?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
