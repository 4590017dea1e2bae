/*
 * Holds one response to a notification, read from JSON with unknown keys ignored and passed
 * between Android components as a Parcelable. Every property defaults to null, so any subset can
 * be built or parsed. Parcel order is fixed: id, notification, option, response, comment, source,
 * deviceName, received. Plain strings go in directly, while the nested notification and option
 * objects and the source enum each get an int presence flag first. Only comment is mutable.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMResponse(
        @param:JsonProperty val id: String? = null,
        @param:JsonProperty val notification: XMNotificationReference? = null,
        @param:JsonProperty val option: XMResponseOption? = null,
        @param:JsonProperty val response: String? = null,
        @param:JsonProperty var comment: String? = null,
        @param:JsonProperty val source: XMSourceType? = null,
        @param:JsonProperty val deviceName: String? = null,
        @param:JsonProperty val received: String? = null) : Parcelable {

    /**
     * Each flag-guarded read consumes the flag, then the nested object or enum name only when the
     * flag is non-zero, matching writeToParcel step by step.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.run { if (readInt() != 0) XMNotificationReference.CREATOR.createFromParcel(this) else null },
            parcel.run { if (readInt() != 0) XMResponseOption.CREATOR.createFromParcel(this) else null },
            parcel.readString(),
            parcel.readString(),
            parcel.run { if (readInt() != 0) XMSourceType.valueOf(readString()!!) else null },
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        if (notification != null) {
            parcel.writeInt(1)
            // The nested object writes its own fields inline, so the reader hands the same Parcel
            // to that type's CREATOR at this exact position.
            notification.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (option != null) {
            parcel.writeInt(1)
            option.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(response)
        parcel.writeString(comment)
        if (source != null) {
            parcel.writeInt(1)
            // The enum is stored by name and restored with valueOf, so renaming a constant breaks
            // parcels already written with the old name.
            parcel.writeString(source.name)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(deviceName)
        parcel.writeString(received)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR, which the Parcel constructor calls for
     * each incoming instance.
     */
    companion object CREATOR: Parcelable.Creator<XMResponse> {
        override fun createFromParcel(parcel: Parcel) = parcel.run {XMResponse(this)}

        override fun newArray(size: Int): Array<XMResponse?> {
            return arrayOfNulls(size)
        }
    }
}
