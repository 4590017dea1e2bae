package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A member of an on-call shift occurrence: the recipient, the escalation delay in minutes before
 * this member is notified, and the member's temporary absences during the occurrence.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class XMShiftOccurrenceMember(
    @JsonProperty("member") val member: XMRecipient? = null,
    @JsonProperty("delay") val delay: Int = 0,
    @JsonProperty("absences") val absences: XMPage<XMTemporaryAbsence>? = null
) : XMPagedItem {

    override fun describeContents() = 0

    /**
     * Field order must match CREATOR: member, delay, then a 1/0 flag and the absences page.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(member, flags)
        dest.writeInt(delay)
        if (absences != null) {
            dest.writeInt(1)
            absences.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMShiftOccurrenceMember> = object : Parcelable.Creator<XMShiftOccurrenceMember> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): XMShiftOccurrenceMember {
                return XMShiftOccurrenceMember(
                    source.readParcelable(XMShiftOccurrenceMember::class.java.classLoader),
                    source.readInt(),
                    when (source.readInt()) {
                        0 -> null
                        else -> XMPage.CREATOR.createFromParcel(source) as XMPage<XMTemporaryAbsence>
                    }
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<XMShiftOccurrenceMember>(size)
        }
    }
}
