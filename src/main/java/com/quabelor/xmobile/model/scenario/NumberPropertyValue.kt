/*
 * Stores a number property as its text form, so it fits the single-value string model, and carries
 * it through parcels as a marker plus a string.
 */
package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Model definition for NumberPropertyValue.
 */
class NumberPropertyValue : ScenarioSingleValuePropertyValue() {

    @JsonProperty
    override var value: String? = null

    /**
     * Lets JSON supply the value as an integer, which is stored as text: 42 becomes "42".
     */
    @JsonProperty("value")
    fun setValue(isValue: Int) {
        this.value = isValue.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The layout matches the other single-value types: 1, then the string. The creator reads the
     * string only after it finds the marker nonzero.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        parcel.writeString(value)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NumberPropertyValue?> = object : Parcelable.Creator<NumberPropertyValue?> {

            override fun createFromParcel(isParcel: Parcel): NumberPropertyValue? {
                return if (isParcel.readInt() != 0) NumberPropertyValue().apply { value = isParcel.readString() } else null
            }

            override fun newArray(size: Int): Array<NumberPropertyValue?> {
                return arrayOfNulls(size)
            }
        }
    }
}
