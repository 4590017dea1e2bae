/*
 * Describes a conference by its bridge ID and a type that defaults to BRIDGE. It is parsed from
 * JSON and passed through parcels, where the type travels as its enum name and is rebuilt with
 * valueOf.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMConference(
        val bridgeId: String? = null,
        val type: XMConferenceType = XMConferenceType.BRIDGE) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<XMConference> {
            override fun createFromParcel(parcel: Parcel): XMConference {
                return XMConference(parcel)
            }

            override fun newArray(size: Int): Array<XMConference?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * True only when type is EXTERNAL, so an instance left at the default BRIDGE returns false.
     */
    fun isExternalBridge() = XMConferenceType.EXTERNAL == type

    /**
     * valueOf throws if the stored name is missing or is not a constant, so the write side must
     * put type.name second.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            XMConferenceType.valueOf(parcel.readString()!!))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bridgeId)
        parcel.writeString(type.name)
    }

    override fun describeContents(): Int {
        return 0
    }
}
