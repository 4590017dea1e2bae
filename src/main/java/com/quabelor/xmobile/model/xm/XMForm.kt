/*
 * Holds a form id and name, bound by property name from JSON. Unknown keys are skipped, and null
 * fields are left out when the object is serialized. Parcelling writes and reads the two strings
 * in one fixed order, id then name.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class XMForm (
    val id: String? = null,
    val name: String? = null) : Parcelable {

    /**
     * Reads id then name, matching writeToParcel. A null written for either field is read back as
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<XMForm> {
            override fun createFromParcel(parcel: Parcel): XMForm {
                return XMForm(parcel)
            }

            override fun newArray(size: Int): Array<XMForm?> {
                return arrayOfNulls(size)
            }
        }
    }
}
