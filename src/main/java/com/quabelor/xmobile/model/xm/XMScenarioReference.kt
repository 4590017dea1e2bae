/*
 * Holds a scenario's id and name and carries them across both JSON and parcels. Jackson leaves out
 * null fields when writing and skips unknown ones when reading. Parceling writes id then name as
 * two strings, and the Parcel constructor reads them back in that same order, so the two must
 * change together.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * A saved (starred) scenario in the user's preferences: its id and name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class XMScenarioReference(
    val id: String? = null,
    val name: String? = null) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString())

    /**
     * A null id or name is written as a null string and read back as null, so a partly empty
     * reference survives the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<XMScenarioReference> {
            // Delegates to the Parcel constructor, so the read order is kept in one place only.
            override fun createFromParcel(parcel: Parcel): XMScenarioReference {
                return XMScenarioReference(parcel)
            }

            override fun newArray(size: Int): Array<XMScenarioReference?> {
                return arrayOfNulls(size)
            }
        }
    }
}
