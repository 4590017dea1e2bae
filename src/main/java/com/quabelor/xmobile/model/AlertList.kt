/*
 * Holds one page of alerts read from JSON: a total, an optional link to further records and the
 * records themselves. writeToParcel and CREATOR must keep the same order: total, link, record
 * count, then each Alert in turn.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
data class AlertList(
    @JsonProperty
    val total: Long = 0L,

    @JsonProperty
    val nextRecordsUrl: String? = null,

    @JsonProperty
    val records: List<Alert> = emptyList()
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AlertList> {
            override fun createFromParcel(parcel: Parcel): AlertList {
                val total = parcel.readLong()
                val nextRecordsUrl = parcel.readString()
                // This count, written by writeToParcel, tells how many Alert entries follow. A
                // count of 0 leaves records empty.
                val recordCount = parcel.readInt()
                val records: MutableList<Alert> = ArrayList(recordCount)
                // Alerts are read back in the order they were written. For example, a count of 3
                // reads three Alerts one after another.
                var i = recordCount
                while (i != 0) {
                    records.add(Alert.CREATOR.createFromParcel(parcel))
                    i--
                }
                return AlertList(total, nextRecordsUrl, records)
            }

            override fun newArray(size: Int): Array<AlertList?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(total)
        parcel.writeString(nextRecordsUrl)
        // Record count first, then each record
        parcel.writeInt(records.size)
        // Each Alert is written inline with flags 0, in the layout Alert.CREATOR expects when
        // reading.
        records.forEach { it.writeToParcel(parcel, 0) }
    }
}
