/*
 * Carries the data sent when a response is submitted for a notification: a notification pointer,
 * the response text, comment, source, device name and a callMeAt string. It is read from JSON with
 * unknown keys ignored and is Parcelable. The Parcel layout runs notification, response, comment,
 * source, deviceName, callMeAt. Only the nested pointer and the source enum are preceded by an int
 * presence flag. Comment and callMeAt stay mutable after construction.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMResponseInput(
        @param:JsonProperty
        val notification: XMNotificationPointer? = null,
        @param:JsonProperty
        val response: String? = null,
        @param:JsonProperty
        var comment: String? = null,
        @param:JsonProperty
        val source: XMSourceType? = null,
        @param:JsonProperty
        val deviceName: String? = null,
        @param:JsonProperty
        var callMeAt: String? = null) : Parcelable {

    /**
     * Argument order here must match the write order below, because a Parcel has no field names,
     * only position.
     */
    constructor(parcel: Parcel) : this(
            parcel.run { if (readInt() != 0) XMNotificationPointer.CREATOR.createFromParcel(this) else null },
            parcel.readString(),
            parcel.readString(),
            parcel.run { if (readInt() != 0) XMSourceType.valueOf(readString()!!) else null },
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (notification != null) {
            parcel.writeInt(1)
            notification.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(response)
        parcel.writeString(comment)
        // Source is written by name, so reading back requires a constant with that exact name to
        // still exist in XMSourceType.
        if (source != null) {
            parcel.writeInt(1)
            parcel.writeString(source.name)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(deviceName)
        // Written last, so any new field must be appended after it on both sides to stay in step.
        parcel.writeString(callMeAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<XMResponseInput> {
        override fun createFromParcel(parcel: Parcel) = parcel.run {XMResponseInput(this)}

        override fun newArray(size: Int): Array<XMResponseInput?> {
            return arrayOfNulls(size)
        }
    }
}
