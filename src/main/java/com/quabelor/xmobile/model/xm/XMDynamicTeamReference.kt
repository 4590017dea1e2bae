/*
 * A recipient reference for dynamic teams that adds no fields of its own, so equality and the
 * parcel layout come entirely from the base reference.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable

class XMDynamicTeamReference : XMRecipientReference {

    constructor() : super()

    /*
     * Equals
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is XMDynamicTeamReference) return false

        if (!super.equals(other)) return false

        return true
    }

    /*
     * Parcelable stuff
     */

    constructor(parcel: Parcel) : super(parcel)

    // A convenience constructor
    constructor(id: String?, targetName: String?) : super() {
        // Only this constructor sets recipientType to DYNAMIC_TEAM. The no-arg and Parcel
        // constructors leave it as the base class sets it.
        recipientType = XMRecipientType.DYNAMIC_TEAM
        this.id = id
        this.targetName = targetName
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMDynamicTeamReference> = object : Parcelable.Creator<XMDynamicTeamReference> {
            override fun createFromParcel(p: Parcel): XMDynamicTeamReference {
                // Delegates to the Parcel constructor, which reads only base fields.
                return XMDynamicTeamReference(p)
            }

            override fun newArray(size: Int): Array<XMDynamicTeamReference?> {
                return arrayOfNulls(size)
            }
        }
    }
}
