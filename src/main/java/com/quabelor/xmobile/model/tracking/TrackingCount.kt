/*
 * Holds a pair of ints, total and count, parsed from JSON and parcelled as two ints with total
 * first. The parcel constructor reads them back in that same order. Tracking writes this layout
 * directly after each of its presence markers, so changing it changes the Tracking parcel too.
 */
package com.quabelor.xmobile.model.tracking

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TrackingCount(
    @JsonProperty("total") val total: Int,
    @JsonProperty("count") val count: Int
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(total)
        parcel.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TrackingCount> {
        override fun createFromParcel(parcel: Parcel): TrackingCount {
            return TrackingCount(parcel)
        }

        override fun newArray(size: Int): Array<TrackingCount?> {
            return arrayOfNulls(size)
        }
    }
}
