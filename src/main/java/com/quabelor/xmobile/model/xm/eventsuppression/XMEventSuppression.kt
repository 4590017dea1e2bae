/*
 * Parcelable record of a suppressed event, holding its reference, the match, a timestamp and a
 * list of flood filters. Jackson skips unknown JSON fields when building it. writeToParcel and
 * CREATOR must keep one field order: event, match, the Date as a Serializable, then the filter
 * count and each filter.
 */
package com.quabelor.xmobile.model.xm.eventsuppression

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.quabelor.xmobile.model.xm.XMEventReference
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMEventSuppression(
    val event: XMEventReference,
    val match: XMSuppressionMatch,
    val at: Date,
    val filters: List<XMEventFloodFilter>
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nested parcelables are written inline, so each CREATOR reads from the same parcel
        // position in turn.
        event.writeToParcel(dest, 0)
        match.writeToParcel(dest, 0)
        dest.writeSerializable(at)
        // The filter count precedes the filters so the creator can read them back
        dest.writeInt(filters.size)
        for (i in filters) {
            i.writeToParcel(dest, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<XMEventSuppression> {
                override fun createFromParcel(parcel: Parcel) =
                    XMEventSuppression(
                        XMEventReference.CREATOR.createFromParcel(parcel) as XMEventReference,
                        XMSuppressionMatch.CREATOR.createFromParcel(parcel) as XMSuppressionMatch,
                        parcel.readSerializable() as Date,
                        MutableList(parcel.readInt()) { XMEventFloodFilter.CREATOR.createFromParcel(parcel) }
                    )

                override fun newArray(size: Int) = arrayOfNulls<XMEventSuppression>(size)
            }
    }
}
