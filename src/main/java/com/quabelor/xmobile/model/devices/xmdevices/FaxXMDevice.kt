/*
 * Models a fax device identified by a phone number and a country, both mapped from JSON with
 * unknown keys skipped. Its device details are not stored but built on demand by
 * formatPhoneDetails from the country and the number. A Parcel carries the XMDevice part followed
 * by phoneNumber, then country.
 */
package com.quabelor.xmobile.model.devices.xmdevices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector

@JsonIgnoreProperties(ignoreUnknown = true)
class FaxXMDevice : XMDevice {

    @JsonProperty
    var phoneNumber: String? = null
    @JsonProperty
    var country: String? = null

    constructor() : super()

    @JsonIgnore
    override fun getDeviceDetails(): String? = QuabeLorApplication_MembersInjector.formatPhoneDetails(country, phoneNumber)

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeString(phoneNumber)
        out.writeString(country)
    }

    /**
     * Reads phoneNumber before country to match writeToParcel.
     */
    constructor(parcel: Parcel): super(parcel) {
        phoneNumber = parcel.readString()
        country = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<FaxXMDevice> = object : Parcelable.Creator<FaxXMDevice> {
            override fun createFromParcel(parcel: Parcel): FaxXMDevice {
                return FaxXMDevice(parcel)
            }

            override fun newArray(size: Int): Array<FaxXMDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
