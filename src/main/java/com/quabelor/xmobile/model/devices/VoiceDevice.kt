/*
 * Represents a voice phone device as a country dial code, area code, number and extension, filled
 * from JSON by Jackson or from a Parcel. Each filling path then stores an internationally
 * formatted number in the parent's deviceDetails, built from the first three fields only. The
 * extension is left out of that formatting but can be read publicly. Parcel writing and reading
 * use one fixed field order, and equality and hashing cover all four fields on top of the
 * parent's.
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
class VoiceDevice : Device {
    /**
     * The only field readable from outside; it can be set only inside this class.
     */
    var extension: String? = null
        private set
    private var countryDialCode: String? = null
    private var areaCode: String? = null
    private var number: String? = null

    /**
     * Leaves all four fields null and does not compute deviceDetails.
     */
    constructor() : super()

    @JsonCreator
    constructor(@JsonProperty("countryDialCode") countryDialCode: String?,
                @JsonProperty("areaCode") areaCode: String?,
                @JsonProperty("number") number: String?,
                @JsonProperty("extension") extension: String?) : super(DeviceType.VOICE) {
        this.countryDialCode = countryDialCode
        this.areaCode = areaCode
        this.number = number
        this.extension = extension
        // Runs last because the formatting reads countryDialCode, areaCode and number.
        this.setDeviceDetails()
    }

    /**
     * Reads parent data first, then countryDialCode, areaCode, number and extension, matching the
     * write order in writeToParcel.
     */
    constructor(`in`: Parcel) : super(`in`) {
        countryDialCode = `in`.readString()
        areaCode = `in`.readString()
        number = `in`.readString()
        extension = `in`.readString()
        this.setDeviceDetails()
    }

    private fun setDeviceDetails() {
        this.deviceDetails = QuabeLorApplication_MembersInjector.formatPhoneNumberWithAreaCode(countryDialCode, areaCode, number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // The exact class match keeps subclasses unequal to a VoiceDevice.
        if (o == null || VoiceDevice::class.java != o.javaClass) return false
        if (!super.equals(o)) return false

        val that = o as VoiceDevice

        if (areaCode != that.areaCode) return false
        if (countryDialCode != that.countryDialCode) return false
        // The extension counts for equality even though deviceDetails ignores it, so two devices
        // with the same formatted text can still differ.
        if (extension != that.extension) return false
        return if (number != that.number) false else true

    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Hashes the same four fields equals compares, in declaration order, with null hashing to
        // 0.
        result = 31 * result + if (countryDialCode != null) countryDialCode!!.hashCode() else 0
        result = 31 * result + if (areaCode != null) areaCode!!.hashCode() else 0
        result = 31 * result + if (number != null) number!!.hashCode() else 0
        result = 31 * result + if (extension != null) extension!!.hashCode() else 0
        return result
    }

    /**
     * Returns 0 because none of the written data contains file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parent's data must come first, because the Parcel constructor reads it through super
        // before these fields.
        super.writeToParcel(dest, flags)
        dest.writeString(countryDialCode)
        dest.writeString(areaCode)
        dest.writeString(number)
        dest.writeString(extension)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<VoiceDevice> = object : Parcelable.Creator<VoiceDevice> {
            override fun createFromParcel(`in`: Parcel): VoiceDevice {
                return VoiceDevice(`in`)
            }

            override fun newArray(size: Int): Array<VoiceDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
