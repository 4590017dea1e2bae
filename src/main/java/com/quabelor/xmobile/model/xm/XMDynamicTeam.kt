/*
 * Models a dynamic team as a recipient with one extra JSON field, useEmergencyDevice, which takes
 * part in equals and hashCode alongside the base fields. A parcel carries the base data first and
 * then a single byte for the flag.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class XMDynamicTeam : XMRecipient {
    @JsonProperty("useEmergencyDevice")
    private var useEmergencyDevice: Boolean? = null

    constructor() : super()

    /*
     * Equals & Hashcode
     */

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is XMDynamicTeam) return false
        // Base equality must hold before the flag is compared.
        if (!super.equals(other)) return false

        if (useEmergencyDevice != other.useEmergencyDevice) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (useEmergencyDevice?.hashCode() ?: 0)
        return result
    }

    /*
     * Parcelable stuff
     */

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)

        // Null and false both write 0, so a team whose flag was never set reads back with false
        // rather than null.
        out.writeByte((if (useEmergencyDevice == true) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Only the byte 1 yields true; any other value gives false.
        useEmergencyDevice = parcel.readByte().toInt() == 1
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMDynamicTeam> = object : Parcelable.Creator<XMDynamicTeam> {
            override fun createFromParcel(parcel: Parcel): XMDynamicTeam {
                return XMDynamicTeam(parcel)
            }

            override fun newArray(size: Int): Array<XMDynamicTeam?> {
                return arrayOfNulls(size)
            }
        }
    }
}
