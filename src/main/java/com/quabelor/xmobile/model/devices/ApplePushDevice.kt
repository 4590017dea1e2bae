/*
 * Models an Apple push target that adds a registration id and an account id to the Device fields,
 * and can be read from JSON by Jackson or passed through a Parcel.
 */
package com.quabelor.xmobile.model.devices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlin.jvm.JvmField

@JsonIgnoreProperties(ignoreUnknown = true)
class ApplePushDevice : Device, PushDevice, Parcelable {

    @JsonProperty
    override var registrationId: String? = null

    @JsonProperty
    override var accountId: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Here accountId comes before registrationId, unlike AndroidPushDevice. The Parcel
        // constructor reads them in the same order, so the two must change together.
        parcel.writeString(accountId)
        parcel.writeString(registrationId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * super reads the shared Device fields off the Parcel before this body runs.
     */
    constructor(parcel: Parcel) : super(parcel, DeviceType.APPLE_PUSH) {
        accountId = parcel.readString()
        registrationId = parcel.readString()
    }

    constructor() : super(){}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApplePushDevice> = object : Parcelable.Creator<ApplePushDevice> {
            override fun createFromParcel(parcel: Parcel): ApplePushDevice {
                return ApplePushDevice(parcel)
            }

            override fun newArray(size: Int): Array<ApplePushDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
