/*
 * Wraps one optional id string for Jackson and Android Parcel transfer; the id is private, so only
 * Jackson, the parcel methods and the generated equals, hashCode and toString use it.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMNotificationReference(@JsonProperty private val id: String? = null) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString()) {
    }

    /**
     * Writes the id alone, matching the single readString in the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<XMNotificationReference> {
        override fun createFromParcel(parcel: Parcel): XMNotificationReference {
            return XMNotificationReference(parcel)
        }

        override fun newArray(size: Int): Array<XMNotificationReference?> {
            return arrayOfNulls(size)
        }
    }
}
