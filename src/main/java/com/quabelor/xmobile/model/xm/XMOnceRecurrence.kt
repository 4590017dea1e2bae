/*
 * Represents a recurrence that happens once. It has no fields of its own, so its parcel form is a
 * single presence int.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class XMOnceRecurrence : XMRecurrence() {

    override fun equals(other: Any?) = when {
        this === other -> true
        // Matches only another XMOnceRecurrence, then defers to the base class comparison.
        other is XMOnceRecurrence -> super.equals(other)
        else -> false
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class Creator : Parcelable.Creator<XMOnceRecurrence> {
        /**
         * A 0 read here gives null instead of an instance, although writeToParcel in this class
         * always writes 1.
         */
        override fun createFromParcel(source: Parcel) = when (source.readInt()) {
            0 -> null
            else -> XMOnceRecurrence()
        }
        override fun newArray(size: Int) = arrayOfNulls<XMOnceRecurrence>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMOnceRecurrence> = Creator()
    }
}
