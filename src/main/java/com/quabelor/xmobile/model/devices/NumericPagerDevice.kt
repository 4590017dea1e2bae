/*
 * Models a numeric pager by a PIN and a country dial code, area code and pager number. All four
 * fields take part in equality, hashing and parceling after the base Device fields. The JSON and
 * Parcel constructors both finish by calling setDeviceDetails, which derives the display string
 * from the fields, so the fields must be assigned before that call.
 */
package com.quabelor.xmobile.model.devices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector

@JsonIgnoreProperties(ignoreUnknown = true)
class NumericPagerDevice : Device {

    var pin: String? = null
    var countryDialCode: String? = null
    var areaCode: String? = null
    var pagerNumber: String? = null

    constructor() : super()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so another Device type with equal base fields never
        // compares equal.
        if (other == null || NumericPagerDevice::class.java != other.javaClass) return false
        if (!super.equals(other)) return false

        // After the base fields match, PIN, area code, dial code and pager number are checked in
        // that order; each null matches only a null, and the first difference returns false.
        val that = other as NumericPagerDevice?

        if (if (pin != null) pin != that!!.pin else that!!.pin != null) return false
        if (if (areaCode != null) areaCode != that.areaCode else that.areaCode != null) return false
        if (if (countryDialCode != null) countryDialCode != that.countryDialCode else that.countryDialCode != null) return false
        return if (pagerNumber != null) pagerNumber == that.pagerNumber else that.pagerNumber == null

    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (pin?.hashCode() ?: 0)
        // The hash folds the fields in the order PIN, dial code, area code, number; this differs
        // from the comparison order in equals, which is harmless because only the set of fields
        // must agree.
        result = 31 * result + (countryDialCode?.hashCode() ?: 0)
        result = 31 * result + (areaCode?.hashCode() ?: 0)
        result = 31 * result + (pagerNumber?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The four strings are written in a fixed order that NumericPagerDevice(Parcel) must read
        // back in exactly the same sequence.
        super.writeToParcel(dest, flags)
        dest.writeString(this.pin)
        dest.writeString(this.countryDialCode)
        dest.writeString(this.areaCode)
        dest.writeString(this.pagerNumber)
    }

    @JsonCreator
    constructor(@JsonProperty("pin") pin: String?,
                @JsonProperty("countryDialCode") countryDialCode: String?,
                @JsonProperty("areaCode") areaCode: String?,
                @JsonProperty("pagerNumber") pagerNumber: String?) : super(DeviceType.NUMERIC_PAGER) {
        this.pin = pin
        this.countryDialCode = countryDialCode
        this.areaCode = areaCode
        this.pagerNumber = pagerNumber

        // Must run after all four fields are set, because it reads them to build deviceDetails.
        setDeviceDetails()
    }

    constructor(`in`: Parcel) : super(`in`, DeviceType.NUMERIC_PAGER) {
        this.pin = `in`.readString()
        this.countryDialCode = `in`.readString()
        this.areaCode = `in`.readString()
        this.pagerNumber = `in`.readString()
        // deviceDetails is not read back from the Parcel here, so it is derived again from the
        // restored fields.
        setDeviceDetails()
    }

    // Shows the PIN if there is one, otherwise the formatted pager number
    private fun setDeviceDetails() {
        // With pin "1234", deviceDetails becomes "1234" even when a pager number is set; only a
        // null PIN leads to the formatted dial code, area code and number.
        if (pin == null) {
            deviceDetails = QuabeLorApplication_MembersInjector.formatPhoneNumberWithAreaCode(countryDialCode, areaCode, pagerNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        } else {
            deviceDetails = pin
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NumericPagerDevice> = object : Parcelable.Creator<NumericPagerDevice> {
            override fun createFromParcel(source: Parcel): NumericPagerDevice {
                return NumericPagerDevice(source)
            }

            override fun newArray(size: Int): Array<NumericPagerDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
