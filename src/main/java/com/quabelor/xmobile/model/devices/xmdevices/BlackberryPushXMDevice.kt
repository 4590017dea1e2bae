/*
 * Represents a Blackberry push device with a registration id and an account id, mapped from JSON
 * by Jackson and carried between components in a Parcel. The Parcel layout is the XMDevice part,
 * then registrationId, then accountId.
 */
package com.quabelor.xmobile.model.devices.xmdevices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.devices.PushDevice

class BlackberryPushXMDevice : XMDevice, PushDevice {
    @JsonProperty
    override var registrationId: String? = null
    @JsonProperty
    override var accountId: String? = null

    constructor() : super()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(registrationId)
        dest.writeString(accountId)
    }

    /**
     * Reads back in the write order, with the base fields consumed via super first.
     */
    constructor(`in`: Parcel): super(`in`) {
        registrationId = `in`.readString()
        accountId = `in`.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BlackberryPushXMDevice> {
            override fun createFromParcel(`in`: Parcel): BlackberryPushXMDevice {
                return BlackberryPushXMDevice(`in`)
            }

            override fun newArray(size: Int): Array<BlackberryPushXMDevice?> {
                return arrayOfNulls(size)
            }
        }
    }

}
