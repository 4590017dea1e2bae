/*
 * Stands for a recurrence kind the app does not handle and carries no data of its own. It writes a
 * single 1 marker to the parcel, and its Creator reads that marker back, giving an empty instance
 * for a nonzero value and null for 0.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class XMUnsupportedRecurrence : XMRecurrence() {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        // Uses an exact class match, so only another XMUnsupportedRecurrence can be equal, and
        // then defers to the base comparison.
        if (other?.javaClass != XMUnsupportedRecurrence::class.java) {
            return false
        }

        if (!super.equals(other)) {
            return false
        }

        return true
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    class Creator : Parcelable.Creator<XMUnsupportedRecurrence> {
        override fun createFromParcel(parcel: Parcel): XMUnsupportedRecurrence? {
            val hasContent = parcel.readInt() != 0
            return if (hasContent) {
                XMUnsupportedRecurrence()
            } else {
                null
            }
        }

        override fun newArray(size: Int): Array<XMUnsupportedRecurrence?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<XMUnsupportedRecurrence> = Creator()
    }
}
