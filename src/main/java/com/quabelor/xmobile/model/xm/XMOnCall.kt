/*
 * Holds one on-call entry for a group: its time window, its shift and a page of members. Jackson
 * reads it from JSON, ignoring unknown fields and leaving out null ones when writing, and it moves
 * between Android components as a Parcelable. writeToParcel and Creator.createFromParcel must
 * handle the fields in the same order. Each optional nested object is preceded by a 0/1 int flag.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class XMOnCall(
    @JsonProperty("group") val group: XMGroupReference,
    @JsonProperty("start") val start: Date? = null,
    @JsonProperty("end") val end: Date? = null,
    @JsonProperty("shift") val shift: XMShift? = null,
    @JsonProperty("members") val members: XMPage<XMShiftOccurrenceMember>? = null
) : XMPagedItem, Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(group, flags)

        // Dates are written as Serializable values, which can also carry null, so they need no
        // presence flag.
        dest.writeSerializable(start)
        dest.writeSerializable(end)

        // Shift is written inline through its own writeToParcel rather than writeParcelable, so
        // after reading flag 1 the reader must call XMShift.CREATOR directly.
        if (shift != null) {
            dest.writeInt(1)
            shift.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        if (members != null) {
            dest.writeInt(1)
            members.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<XMOnCall> {
        override fun createFromParcel(source: Parcel) = with(source) {
            XMOnCall(
                readParcelable<XMGroupReference>(XMOnCall::class.java.classLoader) as XMGroupReference,
                readSerializable() as Date?,
                readSerializable() as Date?,
                readInt().let { hasShift ->
                    when (hasShift) {
                        // Any nonzero flag means the object is present, and 0 yields null without
                        // reading further bytes for that field.
                        0 -> null
                        else -> XMShift.CREATOR.createFromParcel(source) as XMShift
                    }
                },
                readInt().let { hasMembers ->
                    when (hasMembers) {
                        0 -> null
                        else -> XMPage.CREATOR.createFromParcel(source) as XMPage<XMShiftOccurrenceMember>
                    }
                }
            )
        }
        override fun newArray(size: Int) = arrayOfNulls<XMOnCall>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMOnCall> = Creator()

        /**
         * Timestamp pattern with milliseconds and a literal, quoted Z at the end.
         */
        const val DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    }
}
