package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The shift an on-call occurrence belongs to: its id, name and recurrence.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class XMShift(
    @JsonProperty("id") val id: String? = null,
    @JsonProperty("name") val name: String? = null,
    @JsonProperty("recurrence") val recurrence: XMRecurrence? = null
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Field order must match CREATOR. The recurrence goes through writeParcelable, so its concrete
     * class comes back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeParcelable(recurrence, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMShift> = object : Parcelable.Creator<XMShift> {
            override fun createFromParcel(source: Parcel): XMShift {
                return XMShift(
                    source.readString(),
                    source.readString(),
                    source.readParcelable(XMShift::class.java.classLoader)
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<XMShift>(size)
        }
    }
}
