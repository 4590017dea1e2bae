/*
 * Describes the group side of a membership and flattens it into a Parcel as three strings followed
 * by the links, which Creator reads back in exactly that order.
 */
package com.quabelor.xmobile.model.xm.groups

import android.os.Parcel
import android.os.Parcelable
import com.quabelor.xmobile.model.xm.XMLinks

open class XMMembershipGroup(
        val id: String,
        val recipientType: String,
        val targetName: String,
        val links: XMLinks
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(recipientType)
        dest.writeString(targetName)
        // Links are written inline rather than through writeParcelable, so no class name comes
        // before them and the reader must call XMLinks.CREATOR directly.
        links.writeToParcel(dest, 0)
    }

    class Creator : Parcelable.Creator<XMMembershipGroup> {
        override fun createFromParcel(source: Parcel): XMMembershipGroup {
            // If any of the three strings comes back null, the !! throws.
            return XMMembershipGroup(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    XMLinks.CREATOR.createFromParcel(source)
            )
        }

        override fun newArray(size: Int): Array<XMMembershipGroup?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMMembershipGroup> = Creator()
    }
}
