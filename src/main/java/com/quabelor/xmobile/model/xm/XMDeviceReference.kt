/*
 * Represents a device as a recipient reference, adding a name, device type, description and owner
 * to the base reference fields. JSON binding goes through the annotated properties. A parcel
 * carries the base fields first and then these four. description has a private setter, so outside
 * code can set it only through a constructor.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.devices.DeviceType
import com.quabelor.xmobile.model.devices.XOwner

class XMDeviceReference : XMRecipientReference {
    @JsonProperty
    var name: String? = null

    @JsonProperty
    var deviceType: DeviceType? = null

    @JsonProperty
    var description: String? = null
        private set

    @JsonProperty(value = "owner")
    var owner: XOwner? = null

    constructor(name: String? = null, deviceType: DeviceType? = null, description: String? = null,
                owner: XOwner? = null) : super() {
        this.name = name
        this.deviceType = deviceType
        this.description = description
        this.owner = owner
    }

    /*
     * Equals
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is XMDeviceReference) return false

        if (!super.equals(other)) return false

        return true
    }

    /*
     * Parcelable stuff
     */

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Base fields first, then this class's; the Parcel constructor reads in the same order.
        super.writeToParcel(dest, flags)
        dest.writeString(name)
        // The enum travels as its name, or as null when deviceType is unset. The reading
        // constructor turns null back into null and otherwise calls valueOf.
        dest.writeString(deviceType?.name)
        dest.writeString(description)
        // writeParcelable records owner's class together with its data, so readParcelable needs a
        // class loader that can find XOwner.
        dest.writeParcelable(owner, flags)
    }

    /**
     * super(parcel) consumes the base fields first, then the four local fields are read in the
     * order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : super(parcel) {
        name = parcel.readString()
        deviceType = parcel.readString()?.let { DeviceType.valueOf(it) }
        description = parcel.readString()
        owner = parcel.readParcelable(XOwner::class.java.classLoader)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMDeviceReference> = object : Parcelable.Creator<XMDeviceReference> {
            override fun createFromParcel(p: Parcel): XMDeviceReference {
                return XMDeviceReference(p)
            }

            override fun newArray(size: Int): Array<XMDeviceReference?> {
                return arrayOfNulls(size)
            }
        }
    }
}
