/*
 * Holds one page of devices from JSON, where "data" becomes the devices list next to the "total"
 * and "count" numbers. The list is parceled as its size followed by each device, written with its
 * class name so that readParcelable can rebuild the right subclass.
 */
package com.quabelor.xmobile.model.devices.xmdevices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class DevicesWrapper(
        @JsonProperty("data") var devices: List<XMDevice> = emptyList(),
        @JsonProperty("total") var total: Int = 0,
        @JsonProperty("count") var count: Int = 0) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // list size first, then each device
        parcel.writeInt(devices.size)
        devices.forEach { parcel.writeParcelable(it, flags) }
        parcel.writeInt(total)
        parcel.writeInt(count)
    }

    class Creator : Parcelable.Creator<DevicesWrapper> {
        override fun createFromParcel(parcel: Parcel): DevicesWrapper {
            // Kotlin evaluates arguments left to right, which matches the write order: a parcel of
            // 2, device, device, 10, 2 gives two devices, total 10, count 2.
            return DevicesWrapper(
                    MutableList<XMDevice>(parcel.readInt(), { parcel.readParcelable<XMDevice>(DevicesWrapper::class.java.classLoader)!! }),
                    parcel.readInt(),
                    parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<DevicesWrapper?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
