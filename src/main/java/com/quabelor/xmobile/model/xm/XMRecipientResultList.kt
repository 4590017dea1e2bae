/*
 * Moves a page of recipients through a Parcel as count, total, list size, then each recipient in
 * list order. It rebuilds the page by reading the same values back in that order.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A list of recipients with their count and total.
 *
 * POJO Type:    Immutable
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class XMRecipientResultList(val count: Int,
                                 val total: Int,
                                 val data: List<XMRecipient>) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(count)
        dest.writeInt(total)

        // The size goes first so the reader knows how many items follow. An empty list writes 0
        // and nothing more.
        dest.writeInt(data.size)
        for (item in data)
            // writeParcelable records each item's class name, so the reader resolves that class's
            // CREATOR.
            dest.writeParcelable(item, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<XMRecipientResultList> = Creator()
    }

    class Creator : Parcelable.Creator<XMRecipientResultList> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(`in`: Parcel): XMRecipientResultList {
            val count = `in`.readInt()
            val total = `in`.readInt()
            return XMRecipientResultList(count,
                                         total, MutableList(`in`.readInt()) {
                                             // Runs once per index, in order, for the size read
                                             // just before it.
                                             `in`.readParcelable<XMRecipient>(XMRecipientResultList::class.java.classLoader)
                                         } as List<XMRecipient>)
        }

        override fun newArray(size: Int): Array<XMRecipientResultList?> {
            return arrayOfNulls(size)
        }
    }
}
