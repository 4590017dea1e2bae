/*
 * Carries a list of per-user tracking rows along with a total and a count, parsed from JSON by
 * Jackson. It moves between Android components as a Parcelable, so its write and read orders must
 * match field for field.
 */
package com.quabelor.xmobile.model.trackingDetails

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TrackingDrillDown(
        @JsonProperty("total") val total: Int,
        @JsonProperty("count") private val count: Int = 0,
        @JsonProperty("data") val trackingReportData: List<TrackingReportData>?
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes total, count and a 1/0 presence flag for the list, then the list size and each
     * TrackingReportData in list order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(total)
        parcel.writeInt(count)

        trackingReportData?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)

            it.forEach(fun(data: TrackingReportData) {
                data.writeToParcel(parcel, 0)
            })
        } ?: parcel.writeInt(0)
    }

    class Creator : Parcelable.Creator<TrackingDrillDown> {
        override fun createFromParcel(`in`: Parcel): TrackingDrillDown {
            val total = `in`.readInt()
            val count = `in`.readInt()

            // A zero flag restores a null list rather than an empty one, so null and empty stay
            // distinct across the round trip.
            val trackingReportData =
                    if(`in`.readInt() != 0){
                        val size = `in`.readInt()

                        // Elements are read back one after another, which relies on each
                        // TrackingReportData consuming exactly the bytes it wrote.
                        MutableList(size) { TrackingReportData.CREATOR.createFromParcel(`in`) }
                    } else null

            return TrackingDrillDown(total, count, trackingReportData)
        }

        override fun newArray(size: Int): Array<TrackingDrillDown?> {
            return arrayOfNulls(size)
        }
    }

        companion object {
        @JvmField val CREATOR: Parcelable.Creator<TrackingDrillDown> = Creator()
    }

}
