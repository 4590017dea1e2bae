/*
 * Models an email device identified by an address, layered on Device. The address takes part in
 * equality, hashing and parceling after the base fields, and the JSON constructor also copies it
 * into deviceDetails.
 */
package com.quabelor.xmobile.model.devices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class EmailDevice : Device, Parcelable {

    var address: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so a Device of another type with equal base fields is
        // never equal.
        if (other == null || EmailDevice::class.java != other.javaClass) return false
        if (!super.equals(other)) return false

        val that = other as EmailDevice?

        return if (address != null) address == that!!.address else that!!.address == null
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Folds the nullable address in with multiplier 31, null counting as 0, so objects that
        // are equal by equals hash alike.
        result = 31 * result + (address?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Base fields go first and the address last; EmailDevice(Parcel) must read them back in
        // this same order.
        super.writeToParcel(dest, flags)
        dest.writeString(this.address)
    }

    constructor() : super()

    @JsonCreator
    constructor(@JsonProperty("address") address: String?) : super(DeviceType.EMAIL) {
        this.address = address

        deviceType = DeviceType.EMAIL
        deviceDetails = address
    }

    /**
     * The superclass consumes its own fields from the Parcel before the address is read, mirroring
     * writeToParcel.
     */
    constructor(`in`: Parcel) : super(`in`, DeviceType.EMAIL) {
        this.address = `in`.readString()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EmailDevice> = object : Parcelable.Creator<EmailDevice> {
            override fun createFromParcel(source: Parcel): EmailDevice {
                return EmailDevice(source)
            }

            override fun newArray(size: Int): Array<EmailDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
