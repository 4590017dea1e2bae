/*
 * Models a BES device that is identified by an address. The address is copied into deviceDetails,
 * so the base class's equality, hashing and parcel code also see it. The address constructor and
 * the Parcel constructor both keep address and deviceDetails equal, while the no-arg constructor
 * leaves both null.
 */
package com.quabelor.xmobile.model.devices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import androidx.core.util.ObjectsCompat
import java.util.Arrays
import kotlin.jvm.JvmField

@JsonIgnoreProperties(ignoreUnknown = true)
class BlackberryDevice : Device, Parcelable {

    var address: String? = null

    override fun equals(o: Any?): Boolean {
        if (this === o)
            return true

        if (o == null || javaClass != o.javaClass)
            return false

        val that = o as BlackberryDevice?

        if (!super.equals(o))
            return false

        // By this point super.equals has already matched the class, the sequence and every base
        // field, so only address is left to compare. The !! holds because o is non-null here.
        return ObjectsCompat.equals(address, that!!.address)

    }

    override fun hashCode(): Int {
        // Mixes the base hash with address, so objects that are equal under equals also hash
        // alike.
        return Arrays.hashCode(arrayOf<Any?>(super.hashCode(), address))
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(address)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(address: String?) : super(DeviceType.BES) {
        this.address = address
        this.deviceDetails = address
    }

    constructor(parcel: Parcel) : super(parcel, DeviceType.BES) {
        address = parcel.readString()
        // deviceDetails was already read back by super, and this assignment sets it to the same
        // value as address.
        deviceDetails = address
    }

    constructor() : super(){}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BlackberryDevice> = object : Parcelable.Creator<BlackberryDevice> {
            override fun createFromParcel(parcel: Parcel): BlackberryDevice {
                return BlackberryDevice(parcel)
            }

            override fun newArray(size: Int): Array<BlackberryDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
