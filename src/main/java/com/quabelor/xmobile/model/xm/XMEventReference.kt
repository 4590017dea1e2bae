/*
 * Holds a pair of string identifiers bound to the JSON keys "id" and "eventId", with any other
 * keys ignored. It also carries them across Android parcels. The parcel constructor reads the two
 * strings in the order writeToParcel writes them, and CREATOR hands that constructor to the
 * framework.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMEventReference (
    @JsonProperty("id") val id: String?,
    @JsonProperty("eventId") val eventId: String?) : Parcelable {

    /**
     * Reads id first, then eventId. If this order differs from writeToParcel, the two values are
     * silently swapped.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(eventId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<XMEventReference> {
            override fun createFromParcel(parcel: Parcel): XMEventReference {
                return XMEventReference(parcel)
            }

            override fun newArray(size: Int): Array<XMEventReference?> {
                return arrayOfNulls(size)
            }
        }
    }
}
