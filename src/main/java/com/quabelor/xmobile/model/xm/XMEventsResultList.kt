/*
 * Holds one page of events read from JSON: "count", "total" and the "data" array. Unknown keys are
 * ignored, and missing keys default to 0 or null. For parcels, writeToParcel and the parcel
 * constructor share one layout: count, total, a 1/0 presence flag, and then, only if the flag is
 * 1, the list size followed by each event's own record.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMEventsResultList (
    @JsonProperty("count") val count: Int = 0,
    @JsonProperty("total") val total: Int = 0,
    @JsonProperty("data") val eventList: List<XMEvent>? = null) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            val list = ArrayList<XMEvent>(size)
            repeat(size) {
                list.add(XMEvent.CREATOR.createFromParcel(parcel) as XMEvent)
            }
            list
        } else
            null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeInt(total)
        if (eventList != null) {
            parcel.writeInt(1)
            parcel.writeInt(eventList.size)
            for (event in eventList)
                // Each event writes its own record in place. The reader expects exactly size
                // records, so a size of 2 must be followed by two event records.
                event.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<XMEventsResultList> {
            override fun createFromParcel(parcel: Parcel): XMEventsResultList {
                return XMEventsResultList(parcel)
            }

            override fun newArray(size: Int): Array<XMEventsResultList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
