/*
 * Represents a generic device described only by a pin string, which doubles as its device details.
 * Jackson maps pin from JSON and ignores unknown keys. Parceling writes the XMDevice part and then
 * pin, and the Parcel constructor reads them back in that order, through super first.
 */
package com.quabelor.xmobile.model.devices.xmdevices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class GenericXMDevice : XMDevice {

    @JsonProperty
    var pin: String? = null

    constructor() : super()

    @JsonIgnore
    override fun getDeviceDetails(): String? = pin

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeString(pin)
    }

    constructor(parcel: Parcel): super(parcel) {
        pin = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<GenericXMDevice> = object : Parcelable.Creator<GenericXMDevice> {
            override fun createFromParcel(parcel: Parcel): GenericXMDevice {
                return GenericXMDevice(parcel)
            }

            override fun newArray(size: Int): Array<GenericXMDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
