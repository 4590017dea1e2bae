/*
 * Wraps a single XMDevice so that it can sit in a device list and be passed through Parcels.
 */
package com.quabelor.xmobile.model.OnCallReminderConfig

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice

data class OnCallReminderDeviceConfigObject(
        @JsonProperty("device")
        val device: XMDevice
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // writeParcelable stores the device's concrete class name ahead of its data, which is
            // why the reader needs a class loader.
            writeParcelable(device, flags)
        }
    }


    companion object CREATOR : Parcelable.Creator<OnCallReminderDeviceConfigObject> {
        override fun createFromParcel(parcel: Parcel): OnCallReminderDeviceConfigObject {
            parcel.apply {
                // The !! throws if the parcel held a null device, since the device property is
                // non-null.
                return OnCallReminderDeviceConfigObject(
                        device = readParcelable(OnCallReminderDeviceConfigObject::class.java.classLoader)!!
                )
            }

        }

        override fun newArray(size: Int): Array<OnCallReminderDeviceConfigObject?> {
            return arrayOfNulls(size)
        }
    }


}
