package com.quabelor.xmobile.model.devices.xmdevices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector

/**
 * Device model for Numeric Pager devices.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
class NumericPagerXMDevice : XMDevice {

    /**
     * Device pin.
     */
    @JsonProperty
    var pin: String? = null

    /**
     * Pager area code.
     */
    @JsonProperty
    var areaCode: String? = null

    /**
     * Pager number.
     */
    @JsonProperty
    var pagerNumber: String? = null

    /**
     * Country the pager is located in.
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
        // Read order must match writeToParcel: superclass fields first, then pin, area code, pager
        // number and country.
        pin = `in`.readString()
        areaCode = `in`.readString()
        pagerNumber = `in`.readString()
        country = `in`.readString()
    }

    @JsonIgnore
    override fun getDeviceDetails(): String? {
        return when {
            // A non-empty pin wins. Without one, the number is the area code followed by the pager
            // number, e.g. "604" and "5551234" give "6045551234". With no area code or no pager
            // number, null is passed as the number.
            pin.isNullOrEmpty() -> QuabeLorApplication_MembersInjector.joinCountryAndNumber(country, if(areaCode == null || pagerNumber == null) {null} else {StringBuilder().append(areaCode!!).append(pagerNumber!!).toString()})
            else -> pin
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeString(pin)
        dest.writeString(areaCode)
        dest.writeString(pagerNumber)
        dest.writeString(country)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NumericPagerXMDevice> {
            override fun createFromParcel(source: Parcel) = NumericPagerXMDevice(source)
            override fun newArray(size: Int) = arrayOfNulls<NumericPagerXMDevice>(size)
        }
    }
}
