/*
 * Models an Android push target that adds a registration id and an account id to the Device
 * fields, and can be read from JSON by Jackson or passed through a Parcel. The Parcel constructor
 * lets Device read its fields first, then reads the two ids in the order writeToParcel appends
 * them.
 */
package com.quabelor.xmobile.model.devices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlin.jvm.JvmField

@JsonIgnoreProperties(ignoreUnknown = true)
class AndroidPushDevice : Device, PushDevice, Parcelable {

    @JsonProperty
    override var registrationId: String? = null

    @JsonProperty
    override var accountId: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The base fields must be written first, because the Parcel constructor reads them through
        // super before it reads its own two strings.
        super.writeToParcel(parcel, flags)
        parcel.writeString(registrationId)
        parcel.writeString(accountId)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : super(parcel, DeviceType.ANDROID_PUSH) {
        registrationId = parcel.readString()
        accountId = parcel.readString()
    }

    constructor() : super(){}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AndroidPushDevice> = object : Parcelable.Creator<AndroidPushDevice> {
            override fun createFromParcel(parcel: Parcel): AndroidPushDevice {
                return AndroidPushDevice(parcel)
            }

            override fun newArray(size: Int): Array<AndroidPushDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
