/*
 * Holds a single alert total that is read from JSON by Jackson, with unknown fields ignored. It
 * travels between Android components as a Parcelable made of one int.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class AlertCount(
    @JsonProperty
    val total: Int = 0
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AlertCount> {
            // Reads back the one int that writeToParcel writes, so the two must change together.
            override fun createFromParcel(parcel: Parcel): AlertCount = AlertCount(parcel.readInt())
            override fun newArray(size: Int): Array<AlertCount?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(total)
    }
}
