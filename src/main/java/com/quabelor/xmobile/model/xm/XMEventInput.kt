/*
 * Pairs an event input's id with a status string, parsed from JSON with unknown fields ignored and
 * flattened into an Android Parcel.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMEventInput(
        @JsonProperty
        val id: String? = null,
        @JsonProperty
        val status: String? = null) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<XMEventInput> {
            override fun createFromParcel(parcel: Parcel): XMEventInput {
                return XMEventInput(parcel)
            }

            override fun newArray(size: Int): Array<XMEventInput?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads id and then status, the same order writeToParcel writes them. Swapping the order on
     * either side would exchange the two values without raising any error.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }
}
