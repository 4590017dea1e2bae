/*
 * Wraps one group and member pair so it can travel in a Parcel, handing each half to that class's
 * own Parcelable code.
 */
package com.quabelor.xmobile.model.xm.groups

import android.os.Parcel
import android.os.Parcelable

open class XMMembership(
        val group: XMMembershipGroup,
        val member: XMMembershipMember
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Group is written before member, and createFromParcel must read them in this same order.
        dest.writeParcelable(group, flags)
        dest.writeParcelable(member, flags)
    }

    class Creator : Parcelable.Creator<XMMembership> {
        override fun createFromParcel(source: Parcel): XMMembership {
            // Both reads use this class's loader to find the nested classes. A null read throws at
            // the !! rather than building a half-empty membership.
            return XMMembership(
                    source.readParcelable<XMMembershipGroup>(XMMembership::class.java.classLoader)!!,
                    source.readParcelable<XMMembershipMember>(XMMembership::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<XMMembership?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMMembership> = Creator()
    }
}
