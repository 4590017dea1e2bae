/*
 * Models a text pager by a PIN and a two-way flag, layered on Device. Both fields take part in
 * equality, hashing and parceling after the base fields, and deviceDetails always shows the PIN
 * unchanged.
 */
package com.quabelor.xmobile.model.devices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class TextPagerDevice : Device {

    private var pin: String? = null
    /**
     * Defaults to false for instances built with the no-argument constructor.
     */
    private var twoWay: Boolean = false

    constructor() : super()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so another Device type with the same base fields is never
        // equal.
        if (other == null || TextPagerDevice::class.java != other.javaClass) return false
        if (!super.equals(other)) return false

        // The twoWay flags must match first; then the PINs are compared, a null matching only a
        // null.
        val that = other as TextPagerDevice?

        return if (twoWay != that!!.twoWay) false else if (pin != null) pin == that.pin else that.pin == null

    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (pin?.hashCode() ?: 0)
        // The flag adds 1 when true and 0 when false, after the PIN has been folded in.
        result = 31 * result + if (twoWay) 1 else 0
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(this.pin)
        // Parcel has no plain boolean write here, so the flag is stored as a byte: 1 for true, 0
        // for false.
        dest.writeByte((if (twoWay) 1 else 0).toByte())
    }

    @JsonCreator
    constructor(@JsonProperty("pin") pin: String?, @JsonProperty("twoWay") twoWay: Boolean) : super(DeviceType.TEXT_PAGER) {
        this.pin = pin
        this.twoWay = twoWay
        deviceDetails = pin
    }

    constructor(`in`: Parcel) : super(`in`, DeviceType.TEXT_PAGER) {
        this.pin = `in`.readString()
        // Only a byte equal to 1 is read back as true; any other value yields false.
        this.twoWay = `in`.readByte().toInt() == 1
        deviceDetails = pin
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextPagerDevice> = object : Parcelable.Creator<TextPagerDevice> {
            override fun createFromParcel(source: Parcel): TextPagerDevice {
                return TextPagerDevice(source)
            }

            override fun newArray(size: Int): Array<TextPagerDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
