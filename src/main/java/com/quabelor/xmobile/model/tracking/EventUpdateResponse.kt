/*
 * Wraps one result of an event update, a status code and an optional XMEvent body, for Jackson and
 * for parceling. The body is written as a presence int followed by XMEvent's own parcel data.
 * CREATOR reads the flag first to decide whether to call XMEvent.CREATOR.
 */
package com.quabelor.xmobile.model.tracking

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.xm.XMEvent

@JsonIgnoreProperties(ignoreUnknown = true)
class EventUpdateResponse constructor(
    @param:JsonProperty("code") val code: Int = 0,
    @param:JsonProperty("body") val event: XMEvent?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(code)
        // The 1 or 0 marker lets the reader tell a null event apart from a present one. Without
        // it, createFromParcel could not know whether event bytes follow.
        if (event != null) {
            parcel.writeInt(1)
            event.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventUpdateResponse> =
            object : Parcelable.Creator<EventUpdateResponse> {
                override fun createFromParcel(parcel: Parcel): EventUpdateResponse {
                    val code: Int = parcel.readInt()
                    val event: XMEvent? = if (parcel.readInt() != 0) {
                        XMEvent.CREATOR.createFromParcel(parcel)
                    } else {
                        null
                    }
                    return EventUpdateResponse(code, event)
                }

                override fun newArray(size: Int): Array<EventUpdateResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
