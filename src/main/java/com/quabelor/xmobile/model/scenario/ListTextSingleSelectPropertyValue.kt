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
     * Only the marker 1 is written. createFromParcel turns it into a new instance whose value is
     * null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ListTextSingleSelectPropertyValue?> = object : Parcelable.Creator<ListTextSingleSelectPropertyValue?> {

            override fun createFromParcel(isParcel: Parcel): ListTextSingleSelectPropertyValue? {
                return if (isParcel.readInt() != 0) ListTextSingleSelectPropertyValue() else null
            }

            override fun newArray(size: Int): Array<ListTextSingleSelectPropertyValue?> {
                return arrayOfNulls(size)
            }
        }
    }
}
