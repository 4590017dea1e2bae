/*
 * Holds a possibly null list of EventUpdateResponse items read from the JSON results field and
 * carries it through a Parcel. Each item is written inline by its own writeToParcel and read back
 * by EventUpdateResponse.CREATOR, so both sides must agree on the item layout.
 */
package com.quabelor.xmobile.model.tracking

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class EventUpdateResults(
    @param:JsonProperty("results") val results: List<EventUpdateResponse>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        // Layout is a presence int, then the size, then each item. For example, two items give 1,
        // 2, item one, item two; null gives only 0, and an empty list gives 1, 0.
        if (results != null) {
            parcel.writeInt(1)
            parcel.writeInt(results.size)
            for (res in results) {
                res.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventUpdateResults> =
            object : Parcelable.Creator<EventUpdateResults> {
                override fun createFromParcel(parcel: Parcel): EventUpdateResults {
                    val results: ArrayList<EventUpdateResponse>? = if (parcel.readInt() != 0) {
                        val resultsSize: Int = parcel.readInt()
                        val resultsList: ArrayList<EventUpdateResponse> = ArrayList(resultsSize)
                        // Counts down from the stored size, reading one item per pass. A size of 0
                        // skips the loop and yields an empty list rather than null.
                        var i = resultsSize
                        while (i != 0) {
                            resultsList.add(EventUpdateResponse.CREATOR.createFromParcel(parcel))
                            i--
                        }
                        resultsList
                    } else {
                        null
                    }
                    return EventUpdateResults(results)
                }

                override fun newArray(size: Int): Array<EventUpdateResults?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
