/*
 * A lightweight person entry built on XMRecipientReference, adding a first name and a last name.
 * Equality and hashing add both names to the base result. Parcelling appends the two names after
 * the base fields, in the order the Parcel constructor reads them. A four-argument constructor
 * builds a PERSON reference directly from an id, a target name and the two names.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

class XMPersonReference: XMRecipientReference {

    @JsonProperty("firstName")
    var firstName: String? = null
    @JsonProperty("lastName")
    var lastName: String? = null

    /**
     * This constructor sets no fields here; unlike the four-argument constructor, it does not
     * assign recipientType.
     */
    constructor() : super()

    override fun equals(other: Any?): Boolean {
        if(other === this) return true
        if(other !is XMPersonReference) return false
        if(!super.equals(other)) return false

        return if(firstName != other.firstName) false
        else lastName == other.lastName
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (firstName?.hashCode() ?: 0)
        result = 31 * result + (lastName?.hashCode() ?: 0)
        return result
    }

    /**
     * A null name prints as "null". For example, first name "Ann" with no last name and target
     * "ann1" gives "Ann null (ann1)".
     */
    override fun toString(): String {
        return "$firstName $lastName ($targetName)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The base class writes its fields first; changing this order would misalign the reads in
        // the Parcel constructor.
        super.writeToParcel(out, flags)
        out.writeString(firstName)
        out.writeString(lastName)
    }


    constructor(parcel: Parcel) : super(parcel) {
        firstName = parcel.readString()
        lastName = parcel.readString()
    }

    /**
     * This constructor delegates to the base no-arg constructor and then assigns the type, id,
     * target and names itself.
     */
    constructor(id: String?, targetName: String?, firstName: String?, lastName: String?) {
        recipientType = XMRecipientType.PERSON
        this.id = id
        this.targetName = targetName
        this.firstName = firstName
        this.lastName = lastName
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMPersonReference> = object : Parcelable.Creator<XMPersonReference> {
            override fun createFromParcel(p: Parcel): XMPersonReference {
                return XMPersonReference(p)
            }

            override fun newArray(size: Int): Array<XMPersonReference?> {
                return arrayOfNulls(size)
            }
        }
    }
}
