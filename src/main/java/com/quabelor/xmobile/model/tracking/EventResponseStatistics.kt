/*
 * Carries per-response counts from JSON tracking data and parcels them with a fixed four-field
 * layout. Jackson uses the four-argument @JsonCreator constructor, which also fills weight, and
 * createFromParcel calls that same constructor.
 */
package com.quabelor.xmobile.model.tracking

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class EventResponseStatistics(
        val response: String? = null,
        var count: Long = 0,
        val contribution: String? = null
) : Parcelable {

    /**
     * Declared in the class body rather than the primary constructor, so the data class equals,
     * hashCode, toString, copy and component functions ignore it. Two instances that differ only
     * in weight compare equal.
     */
    var weight: Long = 0

    @JsonCreator
    constructor(
            @JsonProperty("response") response: String?,
            @JsonProperty("count") count: Long,
            @JsonProperty("contribution") contribution: String?,
            @JsonProperty("weight") weight: Long) : this(response, count, contribution) {

        // Runs after the primary constructor has left weight at its default of 0, and overwrites
        // that default.
        this.weight = weight
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order is response, count, contribution, weight, and createFromParcel must read them in that
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(response)
        dest.writeLong(count)
        dest.writeString(contribution)
        dest.writeLong(weight)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventResponseStatistics?> = object : Parcelable.Creator<EventResponseStatistics?> {
            override fun createFromParcel(source: Parcel): EventResponseStatistics? {
                // Reads string, long, string, long, matching the write order.
                return EventResponseStatistics(
                        source.readString(), source.readLong(),
                        source.readString(), source.readLong()
                )
            }

            override fun newArray(size: Int): Array<EventResponseStatistics?> {
                return arrayOfNulls(size)
            }
        }
    }

}
