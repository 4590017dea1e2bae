package com.quabelor.xmobile.model.devices.xmdevices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 *  Device model for Text Pager devices.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TextPagerXMDevice : XMDevice {

    /**
     * Pin number used to identify the device.
     */
    @JsonProperty
    var pin: String? = null

    /**
     * Can the device be used to send messages?
     */
    @JsonProperty
    private var twoWayDevice = false

    constructor() : super()

    /**
     * [Parcelable] constructor for this model.
     *
     * @param in Source [Parcel] used to create a new model from.
     */
    constructor(`in`: Parcel) : super(`in`) {
        // Read order must match writeToParcel: superclass fields, then pin, then the two-way flag
        // byte.
        pin = `in`.readString()
        // The flag is written as one byte, 1 for true and 0 for false. Any byte other than 1 reads
        // back as false.
        twoWayDevice = `in`.readByte() == 1.toByte()
    }

    /**
     * Excluded from JSON, so the details are never written as a property.
     */
    @JsonIgnore
    override fun getDeviceDetails(): String? = pin

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeString(pin)
        if (twoWayDevice){
            dest.writeByte(1)
        } else {
            dest.writeByte(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextPagerXMDevice> {
            override fun createFromParcel(source: Parcel) = TextPagerXMDevice(source)
            override fun newArray(size: Int) = arrayOfNulls<TextPagerXMDevice>(size)
        }
    }
}
