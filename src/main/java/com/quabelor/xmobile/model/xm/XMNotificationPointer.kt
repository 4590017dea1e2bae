/*
 * Wraps a single optional id string that Jackson reads from the id JSON field, ignoring the
 * others, and that an Android Parcel carries as one string.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMNotificationPointer(@JsonProperty("id") val id: String? = null) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString()) {
    }

    /**
     * This is the only parcel field, so the constructor's one readString restores it, null
     * included.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<XMNotificationPointer> {
        override fun createFromParcel(parcel: Parcel): XMNotificationPointer {
            return XMNotificationPointer(parcel)
        }

        override fun newArray(size: Int): Array<XMNotificationPointer?> {
            return arrayOfNulls(size)
        }
    }
}
