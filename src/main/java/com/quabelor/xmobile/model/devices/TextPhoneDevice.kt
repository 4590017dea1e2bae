/*
 * Represents a text-capable phone device as a country dial code plus a number. Jackson builds it
 * from JSON and Android builds it from a Parcel, and both paths then fill the parent's
 * deviceDetails with the number formatted in international format. Writing to and reading from a
 * Parcel use the same field order, and equality and hashing cover the same two fields on top of
 * the parent's.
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
class TextPhoneDevice : Device {

    /**
     * Private and never reassigned after construction, so the deviceDetails computed from it stays
     * in step.
     */
    private var countryDialCode: String? = null
    private var number: String? = null

    /**
     * Leaves both fields null and does not compute deviceDetails.
     */
    constructor() : super()

    /**
     * Jackson calls this for JSON input; a missing property arrives as null, and the class
     * annotation drops unknown ones.
     */
    @JsonCreator
    constructor(@JsonProperty("countryDialCode") countryDialCode: String?,
                @JsonProperty("number") number: String?) : super(DeviceType.TEXT_PHONE) {
        this.countryDialCode = countryDialCode
        this.number = number
        // Must run after both fields are assigned, because the formatting reads them.
        this.setDeviceDetails()
    }

    /**
     * Reads in exactly the order writeToParcel writes: parent data first, then countryDialCode,
     * then number.
     */
    constructor(`in`: Parcel) : super(`in`, DeviceType.TEXT_PHONE) {
        countryDialCode = `in`.readString()
        number = `in`.readString()
        this.setDeviceDetails()
    }

    private fun setDeviceDetails() {
        this.deviceDetails = QuabeLorApplication_MembersInjector.formatPhoneNumber(
                countryDialCode,
                number,
                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
        )
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // The exact class check means a subclass instance never equals a TextPhoneDevice, even
        // with the same fields.
        if (o == null || TextPhoneDevice::class.java != o.javaClass) return false
        if (!super.equals(o)) return false

        val that = o as TextPhoneDevice

        // Uses Kotlin's null-safe ==, so two null numbers count as equal.
        return if (countryDialCode != that.countryDialCode) false else number == that.number
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Hashes the same fields equals compares, with null hashing to 0, so equal devices get
        // equal hashes.
        result = 31 * result + if (countryDialCode != null) countryDialCode!!.hashCode() else 0
        result = 31 * result + if (number != null) number!!.hashCode() else 0
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(countryDialCode)
        dest.writeString(number)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TextPhoneDevice> = object : Parcelable.Creator<TextPhoneDevice> {
            override fun createFromParcel(`in`: Parcel): TextPhoneDevice {
                return TextPhoneDevice(`in`)
            }

            override fun newArray(size: Int): Array<TextPhoneDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
