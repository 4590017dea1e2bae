/*
 * Models an instant-messaging device identified by an address, layered on Device. The address
 * takes part in equality, hashing and parceling after the base fields, and both the address
 * constructor and the Parcel constructor mirror it into deviceDetails.
 */
package com.quabelor.xmobile.model.devices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class InstantMessagingDevice : Device, Parcelable {

    @JsonProperty
    var address: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so a Device of another type with equal base fields is
        // never equal.
        if (other == null || InstantMessagingDevice::class.java != other.javaClass) return false
        if (!super.equals(other)) return false

        val that = other as InstantMessagingDevice?

        return if (address != null) address == that!!.address else that!!.address == null
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Adds the nullable address with multiplier 31, null counting as 0, to stay consistent
        // with equals.
        result = 31 * result + (address?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the base fields, and InstantMessagingDevice(Parcel) reads it back in that
        // same position.
        dest.writeString(this.address)
    }

    constructor() : super()

    constructor(address: String?) : super(DeviceType.IM) {
        this.address = address
        // deviceDetails holds the plain address with no formatting.
        deviceDetails = address
    }

    constructor(`in`: Parcel) : super(`in`, DeviceType.IM) {
        this.address = `in`.readString()
        // deviceDetails is not read from the Parcel by this class, so it is copied from the
        // address just restored.
        deviceDetails = this.address
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InstantMessagingDevice> = object : Parcelable.Creator<InstantMessagingDevice> {
            override fun createFromParcel(source: Parcel): InstantMessagingDevice {
                return InstantMessagingDevice(source)
            }

            override fun newArray(size: Int): Array<InstantMessagingDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
