/*
 * Parcelable flood-filter reference that writes id and then name, and whose CREATOR must read them
 * back in that same order.
 */
package com.quabelor.xmobile.model.xm.eventsuppression

import android.os.Parcel
import android.os.Parcelable

data class XMEventFloodFilter(
    val id: String,
    val name: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<XMEventFloodFilter> {
                override fun createFromParcel(parcel: Parcel) =
                    XMEventFloodFilter(
                        parcel.readString()!!,
                        parcel.readString()
                    )

                // The array slots start as null for the caller to fill.
                override fun newArray(size: Int) = arrayOfNulls<XMEventFloodFilter>(size)
            }
    }
}
