/*
 * Holds a workflow instance's id, name and optional plan type. Jackson fills it from JSON and
 * ignores unknown fields, and it travels between Android components as a Parcelable.
 */
package com.quabelor.xmobile.model.workflow

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Instance(
    @JsonProperty val id: String,
    @JsonProperty val name: String,
    @JsonProperty val planType: String? = null
): Parcelable {

    // START supporting class 'Parcelable'

    override fun describeContents() = 0

    /**
     * Reads the three strings in the order writeToParcel writes them. Because id and name are
     * non-null, a null string in either slot throws NullPointerException here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(planType)
    }

    // END supporting class 'Parcelable'
    // START supporting class 'Creator'

    companion object CREATOR : Parcelable.Creator<Instance> {
        override fun createFromParcel(parcel: Parcel): Instance {
            return Instance(parcel)
        }
        override fun newArray(size: Int): Array<Instance?> {
            return arrayOfNulls(size)
        }
    }

    //  END supporting class 'Creator'
}
