/*
 * Represents an Android push device that Jackson fills from JSON, skipping unknown keys, and that
 * Android can pass between components in a Parcel. The XMDevice part is written and read first,
 * then registrationId and accountId, so writeToParcel and the Parcel constructor must keep one
 * field order.
 */
package com.quabelor.xmobile.model.devices.xmdevices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.devices.PushDevice

@JsonIgnoreProperties(ignoreUnknown = true)
class AndroidPushXMDevice : XMDevice, PushDevice {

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
     * Reads in the order writeToParcel wrote; super(in) must consume the base fields before these
     * two strings.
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
        val CREATOR = object : Parcelable.Creator<AndroidPushXMDevice> {
            override fun createFromParcel(`in`: Parcel): AndroidPushXMDevice {
                return AndroidPushXMDevice(`in`)
            }

            override fun newArray(size: Int): Array<AndroidPushXMDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
