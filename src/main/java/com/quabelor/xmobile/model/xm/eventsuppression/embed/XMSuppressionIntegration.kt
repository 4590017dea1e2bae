/*
 * Pairs an id with a name, read from JSON with unknown fields ignored. It is parcelled as two
 * strings, written as id then name and read back in that order.
 */
package com.quabelor.xmobile.model.xm.eventsuppression.embed

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMSuppressionIntegration(val id: String, val name: String) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMSuppressionIntegration> = Creator()
    }

    class Creator : Parcelable.Creator<XMSuppressionIntegration> {
        override fun createFromParcel(parcel: Parcel): XMSuppressionIntegration {
            // Both reads use !! because neither field is nullable. The first string read becomes
            // id and the second becomes name, matching writeToParcel.
            return XMSuppressionIntegration(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<XMSuppressionIntegration?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }
}
