/*
 * Wraps one id so it can travel in a Parcel, written and read back as a single string.
 */
package com.quabelor.xmobile.model.xm.people

import android.os.Parcel
import android.os.Parcelable

data class XMUserPreferenceReference(val id: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<XMUserPreferenceReference> {
        override fun createFromParcel(source: Parcel): XMUserPreferenceReference {
            // The !! throws if the parcel holds null at this position, so id is never null.
            return XMUserPreferenceReference(source.readString()!!)
        }

        override fun newArray(size: Int) = arrayOfNulls<XMUserPreferenceReference>(size)
    }
}
