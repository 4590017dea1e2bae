/*
 * Models a fax device as a country dial code plus a fax number, both bound as JSON properties. The
 * pair takes part in equality, hashing and parceling after the base Device fields. The
 * two-argument and Parcel constructors both format the pair into an international-style
 * deviceDetails string through a shared helper and libphonenumber's INTERNATIONAL format.
 */
package com.quabelor.xmobile.model.devices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector

@JsonIgnoreProperties(ignoreUnknown = true)
class FaxDevice : Device {

    @JsonProperty
    var countryDialCode: String? = null
    @JsonProperty
    var faxNumber: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so another Device type with the same base fields never
        // compares equal.
        if (other == null || FaxDevice::class.java != other.javaClass) return false
        if (!super.equals(other)) return false

        // Dial codes are compared first, with == covering nulls, and then the fax numbers, where a
        // null only matches another null.
        val faxDevice = other as FaxDevice?

        return if (countryDialCode != faxDevice!!.countryDialCode) false else if (faxNumber != null) faxNumber == faxDevice.faxNumber else faxDevice.faxNumber == null
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Combines the dial code and then the number with multiplier 31, null counting as 0, in
        // step with equals.
        result = 31 * result + (countryDialCode?.hashCode() ?: 0)
        result = 31 * result + (faxNumber?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The dial code is written before the number, and FaxDevice(Parcel) reads them back in
        // that order.
        super.writeToParcel(dest, flags)
        dest.writeString(this.countryDialCode)
        dest.writeString(this.faxNumber)
    }

    /**
     * Leaves both phone fields null and does not build deviceDetails.
     */
    constructor() : super()

    constructor(countryDialCode: String?, faxNumber: String?) : super(DeviceType.FAX) {
        this.countryDialCode = countryDialCode
        this.faxNumber = faxNumber

        // The raw dial code and number stay as given; only the display string is formatted.
        deviceDetails = QuabeLorApplication_MembersInjector.formatPhoneNumber(countryDialCode, faxNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
    }

    constructor(`in`: Parcel) : super(`in`, DeviceType.FAX) {
        this.countryDialCode = `in`.readString()
        this.faxNumber = `in`.readString()

        // This class does not write deviceDetails to the Parcel, so it is rebuilt here from the
        // two fields just read.
        deviceDetails = QuabeLorApplication_MembersInjector.formatPhoneNumber(countryDialCode, faxNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FaxDevice> = object : Parcelable.Creator<FaxDevice> {
            override fun createFromParcel(source: Parcel): FaxDevice {
                return FaxDevice(source)
            }

            override fun newArray(size: Int): Array<FaxDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
