/*
 * Pairs a category with a value for one hierarchy entry, read from JSON and carried in parcels.
 * writeToParcel writes category and then value with no presence marker. The creator reads the two
 * strings back in that same order, so swapping either side mixes up the fields.
 */
package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Model definition for HierarchyValues.
 */
data class HierarchyValues(

        @JsonProperty
        val category: String? = null,

        @JsonProperty
        val value: String? = null

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category)
        parcel.writeString(value)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<HierarchyValues?> = object : Parcelable.Creator<HierarchyValues?> {

            // No marker comes before the fields, so unlike the property-value creators this one
            // never returns null.
            override fun createFromParcel(isParcel: Parcel): HierarchyValues {
                return HierarchyValues(
                        isParcel.readString(),
                        isParcel.readString())
            }

            override fun newArray(size: Int): Array<HierarchyValues?> {
                return arrayOfNulls(size)
            }
        }
    }
}
