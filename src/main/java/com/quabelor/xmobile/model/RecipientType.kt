/*
 * Lists the kinds of recipient and parcels each constant as its name, restoring it with valueOf.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Recipient types, parcelled by name.
 */
enum class RecipientType : Parcelable {
    DEVICE,
    DYNAMIC_TEAM,
    GROUP,
    TEAM,
    USER,
    PERSON;

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<RecipientType> = object : Parcelable.Creator<RecipientType> {
            // A null string fails on !!, and an unknown name makes valueOf throw
            // IllegalArgumentException.
            override fun createFromParcel(source: Parcel): RecipientType = valueOf(source.readString()!!)
            override fun newArray(size: Int): Array<RecipientType?> = arrayOfNulls(size)
        }
    }
}
