/*
 * Identifies a match by id and event id, with an optional integration. It is parsed from JSON with
 * unknown fields ignored and carried through a Parcel as three strings in the order id, eventId,
 * integration, which createFromParcel must read back in the same order.
 */
package com.quabelor.xmobile.model.xm.eventsuppression.embed

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMEmbedSuppressionMatch(val id: String, val eventId: String, val integration: String? = null) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMEmbedSuppressionMatch> = Creator()
    }

    class Creator : Parcelable.Creator<XMEmbedSuppressionMatch> {
        override fun createFromParcel(parcel: Parcel): XMEmbedSuppressionMatch {
            // The first two reads use !! because id and eventId are non-null. The integration read
            // may return null, which fits the nullable parameter.
            return XMEmbedSuppressionMatch(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<XMEmbedSuppressionMatch?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(eventId)
        // Parcel.writeString accepts null, so a missing integration round-trips as null.
        parcel.writeString(integration)
    }
}
