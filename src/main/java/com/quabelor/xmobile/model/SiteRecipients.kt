package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The single item of a site recipients section. Carries no fields. Only a single marker int
 * crosses the parcel.
 */
class SiteRecipients : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class Creator : Parcelable.Creator<SiteRecipients> {
        override fun createFromParcel(source: Parcel): SiteRecipients? {
            // Any nonzero marker yields a fresh SiteRecipients, and 0 yields null.
            return if (source.readInt() != 0) SiteRecipients() else null
        }

        override fun newArray(size: Int): Array<SiteRecipients?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SiteRecipients> = Creator()
    }
}
