/*
 * A recipient reference variant. Its constructor that takes field values tags the object as
 * XMRecipientType.GROUP. The parcel and no-argument constructors defer entirely to the base class,
 * and CREATOR rebuilds instances through the parcel constructor.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable

class XMGroupReference : XMRecipientReference {
    constructor(parcel: Parcel) : super(parcel)
    constructor(): super()

    /**
     * Sets recipientType first, then the inherited id and targetName properties.
     */
    constructor(id: String?, targetName: String?) {
        recipientType = XMRecipientType.GROUP
        this.id = id
        this.targetName = targetName
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Rejects any other reference kind before deferring to the base comparison.
        if (other !is XMGroupReference) return false
        if (!super.equals(other)) return false
        return true
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<XMGroupReference> {
            override fun createFromParcel(parcel: Parcel): XMGroupReference {
                return XMGroupReference(parcel)
            }

            override fun newArray(size: Int): Array<XMGroupReference?> {
                return arrayOfNulls(size)
            }
        }
    }
}
