/*
 * A plan reference holding an id and a name, mapped from JSON and parcelled as two strings.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class XMPlanReference(val id: String? = null,
                           val name: String? = null): Parcelable {
    override fun describeContents() = 0

    /**
     * id goes first and then name; CREATOR reads them positionally, so swapping either side swaps
     * the values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMPlanReference> = object : Parcelable.Creator<XMPlanReference> {
            override fun createFromParcel(parcel: Parcel): XMPlanReference {
                // The arguments are evaluated left to right, so the first string read fills id and
                // the second fills name.
                return XMPlanReference(
                        parcel.readString(),
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<XMPlanReference?> {
                return arrayOfNulls(size)
            }
        }
    }
}
