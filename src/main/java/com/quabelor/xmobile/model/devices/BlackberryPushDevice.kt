/*
 * Models a BlackBerry push target that carries a registration id and an account id on top of the
 * Device fields, for Jackson JSON and Parcel transport. After the base fields, the Parcel
 * constructor reads registrationId and then accountId, matching writeToParcel.
 */
package com.quabelor.xmobile.model.devices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlin.jvm.JvmField

@JsonIgnoreProperties(ignoreUnknown = true)
class BlackberryPushDevice : Device, PushDevice, Parcelable {

    @JsonProperty
    override var registrationId: String? = null

    @JsonProperty
    override var accountId: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The base fields come first, since the Parcel constructor hands the Parcel to Device
        // before it reads the ids.
        super.writeToParcel(parcel, flags)
        parcel.writeString(registrationId)
        parcel.writeString(accountId)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : super(parcel, DeviceType.BLACKBERRY_PUSH) {
        registrationId = parcel.readString()
        accountId = parcel.readString()
    }

    constructor() : super(){}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BlackberryPushDevice> = object : Parcelable.Creator<BlackberryPushDevice> {
            // Reads back a BlackberryPushDevice rather than a plain Device, so the two ids are
            // kept.
            override fun createFromParcel(parcel: Parcel): BlackberryPushDevice {
                return BlackberryPushDevice(parcel)
            }

            override fun newArray(size: Int): Array<BlackberryPushDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
