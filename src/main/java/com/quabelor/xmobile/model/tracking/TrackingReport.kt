/*
 * Holds a tracking summary parsed from JSON by Jackson, which ignores unknown fields, and builds
 * per-response statistics from its response map at construction. The init block pairs the parallel
 * "responses", "counts" and "contribution" lists by index into EventResponseStatistics entries.
 * For Parcel transport, writeToParcel and Creator.createFromParcel must handle the four
 * constructor fields in the same order. The derived list is not parceled; init rebuilds it when
 * the Creator calls the constructor.
 */
package com.quabelor.xmobile.model.tracking

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TrackingReport(
        @JsonProperty("hasResponses") val hasResponses: Boolean = false,
        @JsonProperty("eventTimelineStats") val eventTimelineStats: EventTimelineStatistics? = null,
        @JsonProperty("eventUserDeliveryStats") val eventUserDeliveryStats: EventUserDeliveryStatistics? = null,
        @JsonProperty("eventResponseStats") val eventResponseStats: Map<String, List<String>>? = null
) : Parcelable {
    // built once from the parallel response / count / contribution lists
    val eventResponseStatisticsList: List<EventResponseStatistics>

    /**
     * If any of the three keys is absent, the list stays empty. Otherwise counts and contributions
     * need at least as many elements as responses, and every count must parse as a Long, or
     * construction throws. For example, responses ["Yes","No"] with counts ["3","1"] yields two
     * entries: "Yes" with count 3 and "No" with count 1.
     */
    init {
        val statisticsList = mutableListOf<EventResponseStatistics>()

        eventResponseStats?.let {
            val responses = it[RESPONSE_KEY]
            val counts = it[COUNTS_KEY]
            val contributions = it[CONTRIBUTION_KEY]

            if (responses != null && counts != null && contributions != null) {
                for (i in responses.indices) {
                    val response = responses[i]
                    val count = counts[i].toLong()
                    val contribution = contributions[i]

                    statisticsList.add(EventResponseStatistics(response, count, contribution))
                }
            }
        }

        eventResponseStatisticsList = statisticsList.toList()
    }

    /**
     * Keeps the source order and drops null responses.
     */
    fun getAllResponses(): List<String> {
        return eventResponseStatisticsList.mapNotNull(EventResponseStatistics::response)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (hasResponses) 1 else 0)

        // Each nullable field is preceded by a 1/0 presence flag, which createFromParcel reads
        // before deciding whether to decode that field.
        eventTimelineStats?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        eventUserDeliveryStats?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        eventResponseStats?.let {
            parcel.writeInt(1)
            // Size comes first so the reader knows how many key and string-list pairs follow; it
            // restores them into a LinkedHashMap, keeping the written order.
            parcel.writeInt(it.size)
            it.entries.forEach { entry ->
                parcel.writeString(entry.key)
                parcel.writeStringList(entry.value)
            }
        } ?: parcel.writeInt(0)
    }

    class Creator : Parcelable.Creator<TrackingReport> {
        override fun createFromParcel(`in`: Parcel): TrackingReport {
            val hasResponses = `in`.readInt() != 0
            val eventTimelineStats = if (`in`.readInt() != 0) EventTimelineStatistics.CREATOR.createFromParcel(`in`) else null
            val eventUserDeliveryStats = if (`in`.readInt() != 0) EventUserDeliveryStatistics.CREATOR.createFromParcel(`in`) else null

            val eventResponseStats =
                    if (`in`.readInt() != 0) {
                        val size = `in`.readInt()
                        val map = LinkedHashMap<String, List<String>>(size)

                        for (i in 0 until size) {
                            val key = `in`.readString()!!
                            map[key] = `in`.createStringArrayList()!!
                        }
                        map
                    } else null

            return TrackingReport(hasResponses, eventTimelineStats, eventUserDeliveryStats, eventResponseStats)
        }

        override fun newArray(size: Int): Array<TrackingReport?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        private const val RESPONSE_KEY = "responses"
        private const val COUNTS_KEY = "counts"
        private const val CONTRIBUTION_KEY = "contribution"

        @JvmField val CREATOR: Parcelable.Creator<TrackingReport> = Creator()
    }
}
