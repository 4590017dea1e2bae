/*
 * Holds a list of suppression events alongside two integers, count and total, read from JSON with
 * unknown fields ignored. writeToParcel writes count, total, the list size and then each event by
 * delegating to XMEmbedSuppressionEvent.writeToParcel. createFromParcel reads the same sequence,
 * so the layout of the nested events must stay in step too.
 */
package com.quabelor.xmobile.model.xm.eventsuppression.embed

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMSuppressionsEmbedList(val count: Int,
                                   val total: Int,
                                   val data: List<XMEmbedSuppressionEvent>
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMSuppressionsEmbedList> = Creator()
    }

    class Creator : Parcelable.Creator<XMSuppressionsEmbedList> {
        override fun createFromParcel(parcel: Parcel): XMSuppressionsEmbedList {
            // count and total are restored as stored and not checked against data.size. Only the
            // written list size decides how many events are read.
            val count = parcel.readInt()
            val total = parcel.readInt()
            // The event list is stored as its size followed by each entry
            var size = parcel.readInt()
            val data = ArrayList<XMEmbedSuppressionEvent>(size)
            while (size != 0) {
                // Each call reads one full event, including its own nested filter list, before the
                // next one begins. A size of 3 runs this loop three times.
                data.add(XMEmbedSuppressionEvent.CREATOR.createFromParcel(parcel))
                size--
            }
            return XMSuppressionsEmbedList(count, total, data)
        }

        override fun newArray(size: Int): Array<XMSuppressionsEmbedList?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeInt(total)

        parcel.writeInt(data.size)
        for (datum in data) {
            datum.writeToParcel(parcel, 0)
        }
    }
}
