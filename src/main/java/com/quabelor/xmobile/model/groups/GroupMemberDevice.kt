/*
 * Describes a device that belongs to a group member, extending XMRecipient with name, type,
 * description, owner and contact fields that Jackson fills from JSON properties. For parceling,
 * the superclass writes and reads its XMRecipient part first, then these seven fields follow in a
 * fixed order that the parcel constructor must mirror exactly. Equality and hashing also chain to
 * the superclass before comparing the subclass fields.
 */
package com.quabelor.xmobile.model.groups

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.devices.DeviceType
import com.quabelor.xmobile.model.devices.XOwner
import com.quabelor.xmobile.model.xm.XMRecipient

@JsonIgnoreProperties(ignoreUnknown = true)
class GroupMemberDevice : XMRecipient {
    constructor()
    constructor(parcel: Parcel) : super(parcel) {
        name = parcel.readString()
        // A null deviceType is written as an empty string, which valueOf rejects with
        // IllegalArgumentException; catching that exception restores null, and any unrecognised
        // constant name also becomes null.
        deviceType = try {
            DeviceType.valueOf(parcel.readString()!!)
        } catch (ex: IllegalArgumentException) {
            null
        }
        description = parcel.readString()
        // The owner is nested as its own Parcelable, so reading it needs a class loader that can
        // resolve XOwner.
        owner = parcel.readParcelable(XOwner::class.java.classLoader)
        phoneNumber = parcel.readString()
        emailAddress = parcel.readString()
        country = parcel.readString()
    }

    @JsonProperty
    var name: String? = null
    @JsonProperty
    var deviceType: DeviceType? = null
    @JsonProperty
    var description: String? = null
    @JsonProperty
    var owner: XOwner? = null
    @JsonProperty
    var phoneNumber: String? = null
    @JsonProperty
    var emailAddress: String? = null
    @JsonProperty
    var country: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupMemberDevice) return false
        if (!super.equals(other)) return false

        if (name != other.name) return false
        if (deviceType != other.deviceType) return false
        if (description != other.description) return false
        if (owner != other.owner) return false
        if (phoneNumber != other.phoneNumber) return false
        if (emailAddress != other.emailAddress) return false
        if (country != other.country) return false

        return true
    }

    /**
     * Starts from the superclass hash and folds in each field with the multiplier 31, so every
     * field that equals compares also changes the hash; a null field contributes 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (deviceType?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (owner?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (emailAddress?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeString(name)
        out.writeString(deviceType?.name ?: "")
        out.writeString(description)
        out.writeParcelable(owner, flags)
        out.writeString(phoneNumber)
        out.writeString(emailAddress)
        out.writeString(country)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GroupMemberDevice> {
            override fun createFromParcel(source: Parcel): GroupMemberDevice = GroupMemberDevice(source)
            override fun newArray(size: Int): Array<GroupMemberDevice?> = arrayOfNulls(size)
        }
    }
}
