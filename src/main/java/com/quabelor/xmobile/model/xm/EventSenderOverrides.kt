/*
 * Holds an optional display name and caller ID that are parsed from JSON, with unknown JSON fields
 * ignored, and carries them through Android parcels. writeToParcel and the private Parcel
 * constructor must keep the same field order: displayName first, then callerId.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class EventSenderOverrides(
        val displayName: String? = null,
        val callerId: String? = null) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventSenderOverrides> {
            override fun createFromParcel(parcel: Parcel): EventSenderOverrides {
                return EventSenderOverrides(parcel)
            }

            override fun newArray(size: Int): Array<EventSenderOverrides?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads the two strings back in the order they were written. A null that writeString wrote
     * reads back as null.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayName)
        parcel.writeString(callerId)
    }

    override fun describeContents(): Int {
        return 0
    }
}
