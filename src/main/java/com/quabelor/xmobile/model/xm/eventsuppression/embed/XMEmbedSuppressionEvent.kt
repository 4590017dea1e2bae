/*
 * Holds one suppressed event together with its match, a timestamp and a list of flood filters. It
 * is read from JSON with unknown fields ignored, and it can be passed between Android components
 * as a Parcelable. writeToParcel writes the event reference, the match, the date and then the
 * filter list. Creator.createFromParcel reads them back in that same order, so the two methods
 * must always change together.
 */
package com.quabelor.xmobile.model.xm.eventsuppression.embed

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.quabelor.xmobile.model.xm.XMEventReference
import com.quabelor.xmobile.model.xm.eventsuppression.XMEventFloodFilter

import java.util.ArrayList
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMEmbedSuppressionEvent(val event: XMEventReference,
                                   val match: XMEmbedSuppressionMatch,
                                   val at: Date,
                                   val filters: List<XMEventFloodFilter>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMEmbedSuppressionEvent> = Creator()
    }

    class Creator : Parcelable.Creator<XMEmbedSuppressionEvent> {
        override fun createFromParcel(parcel: Parcel): XMEmbedSuppressionEvent {
            // Reads must follow the order of writeToParcel: event, match, date, filters.
            val reference = XMEventReference.CREATOR.createFromParcel(parcel) as XMEventReference
            val match = XMEmbedSuppressionMatch.CREATOR.createFromParcel(parcel)
            // The date is stored through Java serialization, so the cast recovers the Date that
            // writeSerializable wrote.
            val at = parcel.readSerializable() as Date
            // The filter list is stored as its size followed by each entry
            var size = parcel.readInt()
            val filters = ArrayList<XMEventFloodFilter>(size)
            // Counts down from the stored size. A size of 2 reads two filters, and a size of 0
            // leaves the list empty.
            while (size != 0) {
                filters.add(XMEventFloodFilter.CREATOR.createFromParcel(parcel) as XMEventFloodFilter)
                size--
            }
            return XMEmbedSuppressionEvent(reference, match, at, filters)
        }

        override fun newArray(size: Int): Array<XMEmbedSuppressionEvent?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        event.writeToParcel(parcel, 0)
        match.writeToParcel(parcel, 0)
        parcel.writeSerializable(at)

        // The size goes first so that createFromParcel knows how many filter entries follow.
        parcel.writeInt(filters.size)
        for (filter in filters) {
            filter.writeToParcel(parcel, 0)
        }
    }
}
