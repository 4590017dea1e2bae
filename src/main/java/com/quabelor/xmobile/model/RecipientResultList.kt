/*
 * Holds recipients that Jackson reads from a JSON results array, plus an actualSize value.
 * writeToParcel stores actualSize, then a count, then each recipient's own parcel form.
 * createFromParcel reads that same sequence back through Recipient.CREATOR.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.workflow.Recipient

@JsonIgnoreProperties(ignoreUnknown = true)
class RecipientResultList(
    @JsonProperty("actualSize")
    var actualSize: Int = 0,
    @JsonProperty("results")
    var recipients: List<Recipient>
) : Parcelable{

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(actualSize)
        // The count tells the reader how many records follow. For three recipients, the parcel
        // holds actualSize, then 3, then three recipient records.
        writeInt(recipients.size)
        val i = recipients.iterator()
        while (i.hasNext()) {
            i.next().writeToParcel(this, 0)
        }
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<RecipientResultList> = object : Parcelable.Creator<RecipientResultList>{
            override fun createFromParcel(source: Parcel): RecipientResultList = source.run {
                RecipientResultList(readInt(), readInt().let { count ->
                    ArrayList<Recipient>(count).apply {
                        repeat(count) {
                            // this@run is the source Parcel, because a plain this here would be
                            // the ArrayList.
                            add(Recipient.CREATOR.createFromParcel(this@run))
                        }
                    }
                })
            }

            override fun newArray(size: Int): Array<RecipientResultList?> = arrayOfNulls(size)
        }
    }
}
