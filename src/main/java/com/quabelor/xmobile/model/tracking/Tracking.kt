/*
 * Holds an event's delivery tracking: one optional TrackingCount per state, a responses flag and
 * an optional list of response statistics, parsed from JSON with unknown keys ignored. In the
 * parcel, each nullable count has a 1 or 0 presence int before it. The flag follows as an int,
 * then the list as a presence int, a size and the items. The parcel constructor must read in
 * exactly the order writeToParcel writes.
 */
package com.quabelor.xmobile.model.tracking

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
data class Tracking(
    @JsonProperty("all") val all: TrackingCount?,
    @JsonProperty("pending") val pending: TrackingCount?,
    @JsonProperty("delivered") val delivered: TrackingCount?,
    @JsonProperty("responded") val responded: TrackingCount?,
    @JsonProperty("failed") val failed: TrackingCount?,
    @JsonProperty("hasUserResponses") val hasUserResponses: Boolean,
    @JsonProperty("responses") val responses: List<EventResponseStatistics>?
) : Parcelable {

    /**
     * Maps each entry to its response value, keeping list order. A null list gives an empty list,
     * so callers need no null check.
     */
    fun getAllResponseNames() = responses?.map { it.response } ?: emptyList()

    /**
     * Each readInt here is a presence marker that decides whether the next bytes form a
     * TrackingCount. For example, if pending was null, its marker 0 is read, and the next int is
     * delivered's marker.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) TrackingCount.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) TrackingCount.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) TrackingCount.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) TrackingCount.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) TrackingCount.CREATOR.createFromParcel(parcel) else null,
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) {
            // Items are written without per-item null markers, so read them one by one
            var size = parcel.readInt()
            val list = ArrayList<EventResponseStatistics>(size)
            // Counts down from the written size and reads exactly that many items; with size 3 it
            // runs three times. A size of 0 gives an empty list, which differs from the null list
            // that marker 0 produces.
            while (size != 0) {
                list.add(EventResponseStatistics.CREATOR.createFromParcel(parcel)!!)
                size--
            }
            list
        } else null) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Marker 1 means a TrackingCount follows; for a null field only marker 0 is written and
        // nothing else.
        if (all != null) {
            parcel.writeInt(1)
            all.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (pending != null) {
            parcel.writeInt(1)
            pending.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (delivered != null) {
            parcel.writeInt(1)
            delivered.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (responded != null) {
            parcel.writeInt(1)
            responded.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (failed != null) {
            parcel.writeInt(1)
            failed.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // The flag is stored as 1 or 0 because the reader rebuilds it with readInt() != 0.
        parcel.writeInt(if (hasUserResponses) 1 else 0)
        if (responses != null) {
            parcel.writeInt(1)
            // The size goes before the items so the reader knows how many to read, since items
            // carry no markers of their own.
            parcel.writeInt(responses.size)
            for (item in responses) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tracking> {
        override fun createFromParcel(parcel: Parcel): Tracking {
            return Tracking(parcel)
        }

        override fun newArray(size: Int): Array<Tracking?> {
            return arrayOfNulls(size)
        }
    }
}
