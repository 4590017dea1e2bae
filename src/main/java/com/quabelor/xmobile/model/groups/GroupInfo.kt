/*
 * Holds a group's id and target name, deserialized from JSON with unknown fields ignored and
 * passed between Android components as a Parcelable. The parcel constructor reads the two strings
 * back in the same order that writeToParcel writes them, id first.
 */
package com.quabelor.xmobile.model.groups

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class GroupInfo(
        val id: String? = null,
        val targetName: String? = null) : Parcelable {
    companion object CREATOR : Parcelable.Creator<GroupInfo> {
        override fun createFromParcel(parcel: Parcel): GroupInfo {
            return GroupInfo(parcel)
        }

        override fun newArray(size: Int): Array<GroupInfo?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(
            id = parcel.readString(),
            targetName = parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(targetName)
    }

    override fun describeContents(): Int = 0
}
