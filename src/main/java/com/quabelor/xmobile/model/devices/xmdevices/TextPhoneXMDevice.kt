package com.quabelor.xmobile.model.devices.xmdevices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector

/**
 * Device model for Text Phone devices.
 */
class TextPhoneXMDevice : XMDevice {

    /**
     * Phone number for the device.
     */
    @JsonProperty
    var phoneNumber: String? = null

    /**
     * Country for the device.
     */
    @JsonProperty
    var country: String? = null

    constructor() : super()

    /**
     * [Parcelable] constructor for this model.
     *
     * @param in Source [Parcel] used to create a new model from.
     */
    constructor(`in`: Parcel) : super(`in`) {
        // Read order must match writeToParcel: superclass fields, then phone number, then country.
        phoneNumber = `in`.readString()
        country = `in`.readString()
    }

    /**
     * Always built from country and phone number. This device has no pin to fall back on.
     */
    @JsonIgnore
    override fun getDeviceDetails(): String? = QuabeLorApplication_MembersInjector.joinCountryAndNumber(country, phoneNumber)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeString(phoneNumber)
        dest.writeString(country)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextPhoneXMDevice> {
            override fun createFromParcel(source: Parcel) = TextPhoneXMDevice(source)
            override fun newArray(size: Int) = arrayOfNulls<TextPhoneXMDevice>(size)
        }
    }
}
