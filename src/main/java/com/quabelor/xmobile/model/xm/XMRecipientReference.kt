/*
 * Holds a reference to a recipient: its id, name, type and status. Jackson picks the reference
 * subclass from the recipientType value in the JSON and still binds that value to the
 * recipientType field. Unlike XMRecipient, this class has no NON_NULL rule, so null fields are
 * written to JSON. The parcel form is four strings in a fixed order, which the Parcel constructor
 * must read back in the same order.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "recipientType", visible = true)
@JsonSubTypes(value = [JsonSubTypes.Type(value = XMGroupReference::class, name = "GROUP"), JsonSubTypes.Type(value = XMPersonReference::class, name = "PERSON"), JsonSubTypes.Type(value = XMDeviceReference::class, name = "DEVICE"), JsonSubTypes.Type(value = XMDynamicTeamReference::class, name = "DYNAMIC_TEAM")])
open class XMRecipientReference() : Parcelable {

    @JsonProperty("id")
    var id: String? = null

    @JsonProperty("targetName")
    var targetName: String? = null

    @JsonProperty("recipientType")
    var recipientType: XMRecipientType? = null

    @JsonProperty("status")
    var status: XMRecipientStatus? = null

    /**
     * Matches any XMRecipientReference, including subclasses, whose four fields are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is XMRecipientReference) {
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

        return if (status != other.status) {
            false
        } else true
    }

    /**
     * Uses the same four fields as equals, with each null counting as 0, so references that are
     * equal hash alike.
     */
    override fun hashCode(): Int {
        var result = if (id != null) id!!.hashCode() else 0
        result = 31 * result + if (targetName != null) targetName!!.hashCode() else 0
        result = 31 * result + if (recipientType != null) recipientType!!.hashCode() else 0
        result = 31 * result + if (status != null) status!!.hashCode() else 0
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(targetName)
        // Enum constants are written by name, and a null goes as a null string, which keeps the
        // field order intact for the reader.
        dest.writeString(if (recipientType != null) recipientType!!.name else null)
        dest.writeString(if (status != null) status!!.name else null)
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        targetName = parcel.readString()

        // A null or unrecognised name leaves recipientType null rather than throwing. The status
        // block below follows the same rule.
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

    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<XMRecipientReference> = object : Parcelable.Creator<XMRecipientReference> {
            // Always returns a plain XMRecipientReference.
            override fun createFromParcel(`in`: Parcel): XMRecipientReference {
                return XMRecipientReference(`in`)
            }

            override fun newArray(size: Int): Array<XMRecipientReference?> {
                return arrayOfNulls(size)
            }
        }
    }
}
