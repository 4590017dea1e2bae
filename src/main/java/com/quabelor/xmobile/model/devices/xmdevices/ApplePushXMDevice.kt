/*
 * Models an Apple push device whose push token lives in registrationId, with its sound settings
 * kept as plain strings. Jackson maps the annotated fields from JSON and skips unknown keys. A
 * Parcel carries the XMDevice part first, then accountId, registrationId, soundStatus and
 * soundThreshold, in that exact order on both write and read.
 */
package com.quabelor.xmobile.model.devices.xmdevices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.devices.PushDevice

@JsonIgnoreProperties(ignoreUnknown = true)
class ApplePushXMDevice : XMDevice, PushDevice {

    @JsonProperty
    override var registrationId: String? = null

    @JsonProperty
    override var accountId: String? = null

    @JsonProperty
    var soundStatus: String? = null

    @JsonProperty
    var soundThreshold: String? = null

    /**
     * apnToken is another view of registrationId, not a separate field, so setting either one
     * changes both.
     */
    val apnToken: String?
        get() = registrationId

    fun setApnToken(apnToken: String) {
        registrationId = apnToken
    }

    constructor() : super()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(accountId)
        dest.writeString(registrationId)
        dest.writeString(soundStatus)
        dest.writeString(soundThreshold)
    }

    /**
     * Field order mirrors writeToParcel, where accountId comes before registrationId; swapping the
     * two reads would silently exchange their values.
     */
    constructor(`in`: Parcel) : super(`in`) {
        accountId = `in`.readString()
        registrationId = `in`.readString()
        soundStatus = `in`.readString()
        soundThreshold = `in`.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ApplePushXMDevice> {
            override fun createFromParcel(`in`: Parcel): ApplePushXMDevice {
                return ApplePushXMDevice(`in`)
            }

            override fun newArray(size: Int): Array<ApplePushXMDevice?> {
                return arrayOfNulls(size)
            }
        }
    }


}
