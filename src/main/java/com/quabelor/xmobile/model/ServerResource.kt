/*
 * Carries a resource's name, href and optional version through an Android Parcel; writeToParcel
 * and Creator must handle the fields in the same order.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable

data class ServerResource(
        val name: String?,
        val href: String?,
        val version: Long?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(name)
        writeString(href)
        if(version != null) {
            writeInt(1) // for null checking reading
            writeLong(version)
        } else {
            writeInt(0) // for null checking reading
        }

    }

    class Creator : Parcelable.Creator<ServerResource> {

        /**
         * Reads name and href, then a flag: a nonzero flag means a long version follows, and a
         * zero flag gives a null version without reading a long.
         */
        override fun createFromParcel(`in`: Parcel): ServerResource = ServerResource (
                `in`.readString(),
                `in`.readString(),
                if(`in`.readInt() != 0) `in`.readLong() else null
        )

        override fun newArray(size: Int): Array<ServerResource?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ServerResource> = Creator()
    }
}
