/*
 * Carries a provider id through Jackson JSON decoding and Android Parcels.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XmProvider(
    @JsonProperty("id")
    val id: String?= null) : Parcelable {


    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The id is the only value written. createFromParcel reads it back with readString, so a
        // null id comes back as null.
        dest.writeString(id)
    }

    companion object CREATOR : Parcelable.Creator<XmProvider> {
        override fun createFromParcel(parcel: Parcel): XmProvider =
            XmProvider(
                parcel.readString()
            )

        override fun newArray(size: Int) = arrayOfNulls<XmProvider>(size)
    }
}
