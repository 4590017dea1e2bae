/*
 * A Parcelable with no state. writeToParcel emits a single 1 as a presence marker, and the Creator
 * builds a new DeviceFilter for any nonzero marker and returns null for 0.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable

class DeviceFilter : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class Creator : Parcelable.Creator<DeviceFilter> {
        override fun createFromParcel(source: Parcel): DeviceFilter? {
            return if (source.readInt() != 0) DeviceFilter() else null
        }

        override fun newArray(size: Int): Array<DeviceFilter?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceFilter> = Creator()
    }
}
