/*
 * Represents an email device whose only extra data is an address, which it also returns as its
 * device details. Jackson maps emailAddress from JSON and skips unknown keys; a Parcel carries the
 * XMDevice part first and then the address.
 */
package com.quabelor.xmobile.model.devices.xmdevices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class EmailXMDevice : XMDevice {

    @JsonProperty
    var emailAddress: String? = null

    constructor() : super()

    @JsonIgnore
    override fun getDeviceDetails(): String? = emailAddress

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeString(emailAddress)
    }

    constructor(parcel: Parcel): super(parcel) {
        emailAddress = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EmailXMDevice> = object : Parcelable.Creator<EmailXMDevice> {
            override fun createFromParcel(parcel: Parcel): EmailXMDevice {
                return EmailXMDevice(parcel)
            }

            override fun newArray(size: Int): Array<EmailXMDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
