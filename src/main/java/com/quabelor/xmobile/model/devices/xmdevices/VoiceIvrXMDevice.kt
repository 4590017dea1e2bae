package com.quabelor.xmobile.model.devices.xmdevices

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector

/**
 * Represents a QuabeLor IVR Voice device. It's part of a hierarchy of Plain-Old-Java-Objects (POJOs) that
 * model the supported quabeLor devices. Most of the relevant data is stored in the super class
 * {@link XMDevice XMDevice}, but this class is the unit of the hierarchy that Jackson deserializes for
 * this specific type of device.
 * Included in this class is also the phone number of this Voice IVR Device.
 */
class VoiceIvrXMDevice : XMDevice {
    @JsonProperty var phoneNumber: String? = null

    constructor() : super()

    constructor(parcel: Parcel) : super (parcel) {
        phoneNumber = parcel.readString()
    }

    @JsonIgnore
    override fun getDeviceDetails() : String? {
        var devDetails = ""
        if (!this.phoneNumber.isNullOrEmpty()) {
            devDetails = QuabeLorApplication_MembersInjector.a0("", this.phoneNumber)
        }
        return devDetails
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(this.phoneNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VoiceIvrXMDevice> {
            override fun createFromParcel(parcel: Parcel): VoiceIvrXMDevice {
                return VoiceIvrXMDevice(parcel)
            }

            override fun newArray(size: Int): Array<VoiceIvrXMDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
