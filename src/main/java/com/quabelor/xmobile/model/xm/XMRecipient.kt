/*
 * Models a recipient that Jackson reads from and writes to JSON, and that can also be flattened
 * into an Android Parcel. The recipientType value in the JSON picks the concrete class to build:
 * person, group, dynamic team or device. The parcel form is five strings in a fixed order, and the
 * Parcel constructor reads them back in that same order. Adding a field means changing
 * writeToParcel and that constructor together.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.quabelor.xmobile.model.groups.GroupMemberDevice
import com.quabelor.xmobile.model.groups.XMGroup

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "recipientType", visible = true)
@JsonSubTypes(value = [JsonSubTypes.Type(value = XMPerson::class, name = "PERSON"), JsonSubTypes.Type(value = XMGroup::class, name = "GROUP"), JsonSubTypes.Type(value = XMDynamicTeam::class, name = "DYNAMIC_TEAM"), JsonSubTypes.Type(value = GroupMemberDevice::class, name = "DEVICE")])
open class XMRecipient(id: String? = null,
                       targetName: String? = null,
                       recipientType: XMRecipientType? = null,
                       status: XMRecipientStatus? = null) : XMPagedItem, QuabeLorRecipient {

    @JsonProperty("id")
    var id: String? = id

    @JsonProperty("targetName")
    var targetName: String? = targetName

    @JsonProperty("recipientType")
    var recipientType: XMRecipientType? = recipientType

    @JsonProperty("status")
    var status: XMRecipientStatus? = status

    /**
     * The primary constructor does not set this, so it stays null unless it is assigned or read
     * from JSON or a parcel.
     */
    @JsonProperty("externallyOwned")
    var externallyOwned: Boolean? = null

    /**
     * Compares all five fields. The check is `is` rather than exact class, so different subclasses
     * with equal values compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is XMRecipient) {
            return false
        }
        if (id != other.id) {
            return false
        }
        if (targetName != other.targetName) {
            return false
        }
        if (recipientType != other.recipientType) {
            return false
        }
        if (status != other.status) {
            return false
        }
        return if (externallyOwned != other.externallyOwned) {
            false
        } else true
    }

    /**
     * Uses the same five fields as equals, with multiplier 31 and 0 for null, so objects that are
     * equal hash alike.
     */
    override fun hashCode(): Int {
        var result = if (id != null) id!!.hashCode() else 0
        result = 31 * result + if (targetName != null) targetName!!.hashCode() else 0
        result = 31 * result + if (recipientType != null) recipientType!!.hashCode() else 0
        result = 31 * result + if (status != null) status!!.hashCode() else 0
        result = 31 * result + if (externallyOwned != null) externallyOwned!!.hashCode() else 0
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(targetName)
        // Enums are written as their constant names and the Boolean as "true" or "false". A null
        // field is written as a null string, so the reader keeps its place.
        out.writeString(if (recipientType != null) recipientType!!.name else null)
        out.writeString(if (status != null) status!!.name else null)
        out.writeString(if (externallyOwned != null) externallyOwned.toString() else null)
    }

    protected constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        targetName = parcel.readString()
        // A null string makes `!!` throw NullPointerException, and an unknown name makes valueOf
        // throw IllegalArgumentException. Both cases leave the field null instead of failing the
        // read.
        try {
            recipientType = XMRecipientType.valueOf(parcel.readString()!!)
        } catch (ignored: IllegalArgumentException) {
            recipientType = null
        } catch (ignored: NullPointerException) {
            recipientType = null
        }

        try {
            status = XMRecipientStatus.valueOf(parcel.readString()!!)
        } catch (ignored: IllegalArgumentException) {
            status = null
        } catch (ignored: NullPointerException) {
            status = null
        }

        val externallyOwnerVal = parcel.readString()
        // Boolean.valueOf gives true only for "true" in any letter case, so any other non-null
        // text reads as false.
        externallyOwned = if (externallyOwnerVal != null) java.lang.Boolean.valueOf(externallyOwnerVal) else null
    }

    constructor(recipient: XMRecipient) : this() {
        this.id = recipient.id
        this.targetName = recipient.targetName
        this.recipientType = recipient.recipientType
        this.status = recipient.status
    }

    companion object {

        /**
         * Always builds a plain XMRecipient, whichever subclass was written.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<XMRecipient> = object : Parcelable.Creator<XMRecipient> {
            override fun createFromParcel(`in`: Parcel): XMRecipient {
                return XMRecipient(`in`)
            }

            override fun newArray(size: Int): Array<XMRecipient?> {
                return arrayOfNulls(size)
            }
        }
    }
}
