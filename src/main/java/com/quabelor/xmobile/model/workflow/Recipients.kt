/*
 * Holds one page of recipients that Jackson reads from JSON, with the list taken from the "data"
 * key and unknown keys ignored, and passes it between Android components as a Parcelable.
 * writeToParcel writes count, total, the list size and then each entry; CREATOR reads them back in
 * that same order, so the two sides must change together.
 */
package com.quabelor.xmobile.model.workflow

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
data class Recipients(
    @JsonProperty val count: Int,
    @JsonProperty val total: Int,
    @JsonProperty("data") val recipient: List<Recipient>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeInt(total)
        parcel.writeInt(recipient.size)
        for (entry in recipient) entry.writeToParcel(parcel, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Recipients> = object : Parcelable.Creator<Recipients> {
            override fun createFromParcel(parcel: Parcel): Recipients {
                val count = parcel.readInt()
                val total = parcel.readInt()
                var size = parcel.readInt()
                val list = ArrayList<Recipient>(size)
                // The stored size drives the loop: with 3 entries, Recipient.CREATOR runs three
                // times, each reading one entry's bytes in turn; with 0 the list stays empty.
                while (size != 0) {
                    list.add(Recipient.CREATOR.createFromParcel(parcel) as Recipient)
                    size--
                }
                return Recipients(count, total, list)
            }

            override fun newArray(size: Int) = arrayOfNulls<Recipients>(size)
        }
    }
}
