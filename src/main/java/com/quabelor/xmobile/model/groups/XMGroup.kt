/*
 * Represents a group as a messaging recipient, adding site details, three optional behaviour
 * switches and a description to the XMRecipient fields, all bound to named JSON properties.
 * Parceling writes the superclass data first, then the site wrapper, the three switches as single
 * bytes, and the description. The parcel constructor reads them back in that exact sequence.
 * Equality and hashing first defer to the superclass and then compare these five fields.
 */
package com.quabelor.xmobile.model.groups

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.XMSiteInfoWrapper
import com.quabelor.xmobile.model.xm.XMRecipient

@JsonIgnoreProperties(ignoreUnknown = true)
class XMGroup: XMRecipient {

    @JsonProperty("site")
    var xmSiteInfoWrapper: XMSiteInfoWrapper? = null

    @JsonProperty("allowDuplicates")
    var allowDuplicates:Boolean? = null

    @JsonProperty("useDefaultDevices")
    var useDefaultDevices: Boolean? = null

    @JsonProperty("observedByAll")
    var observedByAll: Boolean? = null

    @JsonProperty("description")
    var description: String? = null

    constructor()
    constructor(parcel: Parcel) : super(parcel) {
        xmSiteInfoWrapper = parcel.readParcelable(XMSiteInfoWrapper::class.java.classLoader)
        // Each switch is read as true only when its byte is 1, so a switch written as 0 comes back
        // as false.
        allowDuplicates = parcel.readByte().toInt() == 1
        useDefaultDevices = parcel.readByte().toInt() == 1
        observedByAll = parcel.readByte().toInt() == 1
        description = parcel.readString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is XMGroup) return false
        if (!super.equals(other)) return false

        if (xmSiteInfoWrapper != other.xmSiteInfoWrapper) return false
        if (allowDuplicates != other.allowDuplicates) return false
        if (useDefaultDevices != other.useDefaultDevices) return false
        if (observedByAll != other.observedByAll) return false
        if (description != other.description) return false

        return true
    }

    /**
     * Combines the superclass hash with each field using the multiplier 31, with null fields
     * adding 0, so it stays consistent with equals.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (xmSiteInfoWrapper?.hashCode() ?: 0)
        result = 31 * result + (allowDuplicates?.hashCode() ?: 0)
        result = 31 * result + (useDefaultDevices?.hashCode() ?: 0)
        result = 31 * result + (observedByAll?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeParcelable(xmSiteInfoWrapper, flags)
        // Only true writes 1; both false and null write 0, so a null switch is restored as false
        // after a parcel round trip.
        if (allowDuplicates == true) {
            out.writeByte(1)
        } else {
            out.writeByte(0)
        }
        if (useDefaultDevices == true) {
            out.writeByte(1)
        } else {
            out.writeByte(0)
        }
        if (observedByAll == true) {
            out.writeByte(1)
        } else {
            out.writeByte(0)
        }
        out.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<XMGroup> {
            override fun createFromParcel(source: Parcel): XMGroup {
                return XMGroup(source)
            }

            override fun newArray(size: Int): Array<XMGroup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
