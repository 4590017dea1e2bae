/*
 * Holds the one chosen text of a single-select list property, bound from JSON and carried in
 * parcels as an int marker and then a string. The creator reads the marker first and reads the
 * string only when the marker is nonzero, so both sides must keep that order. Unlike the boolean
 * and number types, there is no typed JSON setter, so the value binds directly as a string.
 */
package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Model definition for ListTextSingleSelectPropertyValue.
 */
class ListTextSingleSelectPropertyValue : ScenarioSingleValuePropertyValue() {

    @JsonProperty
    override var value: String? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The marker 1 is written, followed by the value. createFromParcel turns it into a new
     * instance holding that value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        parcel.writeString(value)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ListTextSingleSelectPropertyValue?> = object : Parcelable.Creator<ListTextSingleSelectPropertyValue?> {

            override fun createFromParcel(isParcel: Parcel): ListTextSingleSelectPropertyValue? {
                // A null value written by writeToParcel reads back as null, not as an empty
                // string.
                return if (isParcel.readInt() != 0) ListTextSingleSelectPropertyValue().apply { value = isParcel.readString() } else null
            }

            override fun newArray(size: Int): Array<ListTextSingleSelectPropertyValue?> {
                return arrayOfNulls(size)
            }
        }
    }
}
