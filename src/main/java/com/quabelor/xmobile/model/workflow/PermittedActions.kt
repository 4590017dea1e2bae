/*
 * Holds two permission flags, use and send. Jackson fills them from JSON and ignores unknown
 * fields, and they travel between Android components as a Parcelable.
 */
package com.quabelor.xmobile.model.workflow

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PermittedActions(
    @JsonProperty val use: Boolean,
    @JsonProperty val send: Boolean
): Parcelable {

    // START supporting class 'Parcelable'

    override fun describeContents() = 0

    /**
     * Booleans are stored as ints, with use first and then send. writeToParcel writes 1 for true
     * and 0 for false, and any nonzero value reads back as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readInt() != 0
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (use) 1 else 0)
        dest.writeInt(if (send) 1 else 0)
    }

    // END supporting class 'Parcelable'
    // START supporting class 'Creator'

    companion object CREATOR : Parcelable.Creator<PermittedActions> {
        override fun createFromParcel(parcel: Parcel): PermittedActions {
            return PermittedActions(parcel)
        }
        override fun newArray(size: Int): Array<PermittedActions?> {
            return arrayOfNulls(size)
        }
    }

    //  END supporting class 'Creator'
}
