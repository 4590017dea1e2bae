/*
 * Carries the chosen strings of a multi-select list property between JSON and parcels. Unlike the
 * hierarchy type, JSON binds "values" straight to the string list, with no conversion step. The
 * parcel holds an int marker and then a string list. The creator returns null for a zero marker,
 * which this writeToParcel never writes.
 */
package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Model definition for ListTextMultiSelectPropertyValue.
 */
class ListTextMultiSelectPropertyValue : ScenarioMultipleValuesPropertyValue() {

    @JsonProperty
    override var values: List<String> = listOf()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The marker 1 is written, followed by the values list. createFromParcel turns it into a new
     * instance holding those values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        parcel.writeStringList(values)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ListTextMultiSelectPropertyValue?> = object : Parcelable.Creator<ListTextMultiSelectPropertyValue?> {

            override fun createFromParcel(isParcel: Parcel): ListTextMultiSelectPropertyValue? {
                return if (isParcel.readInt() != 0) ListTextMultiSelectPropertyValue().apply {
                    // A null list read from the parcel is replaced by an empty one, so values
                    // stays non-null.
                    values = isParcel.createStringArrayList() ?: listOf()
                } else null
            }

            override fun newArray(size: Int): Array<ListTextMultiSelectPropertyValue?> {
                return arrayOfNulls(size)
            }
        }
    }
}
