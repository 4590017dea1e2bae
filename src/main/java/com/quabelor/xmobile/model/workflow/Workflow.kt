/*
 * Describes one workflow that Jackson reads from JSON, with every property optional and defaulting
 * to null, and flattens it to a Parcel by hand. The three strings go first, then enabled and
 * forms, each behind a presence flag that CREATOR reads to decide whether a value follows.
 */
package com.quabelor.xmobile.model.workflow

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.form.Forms

@JsonIgnoreProperties(ignoreUnknown = true)
data class Workflow(
    @JsonProperty val id: String? = null,
    @JsonProperty val name: String? = null,
    @JsonProperty val description: String? = null,
    @JsonProperty val enabled: Boolean? = null,
    @JsonProperty val forms: Forms? = null
) : Parcelable {
    /**
     * Falls back to 0 when forms is null.
     */
    val numberOfPermittedForms: Int
        get() = forms?.total ?: 0

    /**
     * Declared outside the constructor, so the data-class equals, hashCode, copy and toString
     * ignore isHeader and isStarred; writeToParcel skips them too, so an instance from CREATOR has
     * both false.
     */
    var isHeader = false
    var isStarred = false

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        // true writes 1 then 1, false writes 1 then 0, and null writes a single 0 with no value
        // after it.
        if (enabled != null) {
            parcel.writeInt(1)
            parcel.writeInt((if (enabled) 1 else 0))
        } else {
            parcel.writeInt(0)
        }
        if (forms != null) {
            parcel.writeInt(1)
            forms.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Workflow> = object : Parcelable.Creator<Workflow> {
            override fun createFromParcel(parcel: Parcel): Workflow {
                return Workflow(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    if (parcel.readInt() != 0) Forms.CREATOR.createFromParcel(parcel) as Forms else null
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<Workflow>(size)
        }
    }
}
