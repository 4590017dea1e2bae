/*
 * Carries the optional next, previous and self link strings, which Jackson reads from JSON while
 * dropping unknown fields, and passes them between Android components as a Parcel.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMLinks(val next: String? = null,
                   val previous: String? = null,
                   val self : String? = null) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Writes next, previous and self in the order the parcel constructor reads them back; swapping
     * any two would mix up the links.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(next)
        parcel.writeString(previous)
        parcel.writeString(self)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<XMLinks> {
        override fun createFromParcel(parcel: Parcel): XMLinks {
            return XMLinks(parcel)
        }

        override fun newArray(size: Int): Array<XMLinks?> {
            return arrayOfNulls(size)
        }
    }
}
