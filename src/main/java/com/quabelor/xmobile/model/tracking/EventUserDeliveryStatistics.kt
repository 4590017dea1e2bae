/*
 * Holds per-event counts of unique users by delivery state: total, pending, delivered, responded
 * and failed, with an optional status string. Jackson fills it from JSON and ignores unknown keys.
 * It travels between Android components as a Parcelable, whose layout is the status string
 * followed by five longs. The parcel constructor and writeToParcel must keep that same field
 * order, so reordering one side means changing the other to match.
 */
package com.quabelor.xmobile.model.tracking

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class EventUserDeliveryStatistics(
    @JsonProperty("eventStatus") val eventStatus: String? = null,
    @JsonProperty("totalUniqueUser") val totalUniqueUser: Long = 0L,
    @JsonProperty("uniqueUserPending") val uniqueUserPending: Long = 0L,
    @JsonProperty("uniqueUserDelivered") val uniqueUserDelivered: Long = 0L,
    @JsonProperty("uniqueUserResponded") val uniqueUserResponded: Long = 0L,
    @JsonProperty("uniqueUserFailed") val uniqueUserFailed: Long = 0L
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel){
        // writeString accepts null, and readString in the parcel constructor returns it as null
        // again, so a missing status survives the round trip.
        writeString(eventStatus)
        writeLong(totalUniqueUser)
        writeLong(uniqueUserPending)
        writeLong(uniqueUserDelivered)
        writeLong(uniqueUserResponded)
        writeLong(uniqueUserFailed)
    }

    override fun describeContents(): Int {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EventUserDeliveryStatistics> {
        override fun createFromParcel(parcel: Parcel): EventUserDeliveryStatistics {
            return EventUserDeliveryStatistics(parcel)
        }

        override fun newArray(size: Int): Array<EventUserDeliveryStatistics?> {
            return arrayOfNulls(size)
        }
    }
}
