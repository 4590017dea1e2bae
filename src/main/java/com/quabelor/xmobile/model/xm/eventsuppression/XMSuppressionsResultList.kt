/*
 * Carries a page of event suppressions (count, total and the items themselves) and parcels it as
 * two ints, the list size, then each item through its own writeToParcel. CREATOR reads that same
 * sequence back. Kotlin evaluates named arguments in the order they are written, so count, total
 * and data must stay in this order.
 */
package com.quabelor.xmobile.model.xm.eventsuppression

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A list of event suppressions with its count and total.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class XMSuppressionsResultList(val count: Int, val total: Int, val data: List<XMEventSuppression>) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeInt(total)
        // The list size is written separately from count because the reader needs the exact number
        // of items that follow; an empty list writes 0 and no items.
        parcel.writeInt(data.size)
        for (item in data) {
            item.writeToParcel(parcel, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<XMSuppressionsResultList> {
            override fun createFromParcel(parcel: Parcel) = XMSuppressionsResultList(
                count = parcel.readInt(),
                total = parcel.readInt(),
                data = mutableListOf<XMEventSuppression>().apply {
                    // Reads the size first, then calls the item CREATOR that many times.
                    repeat(parcel.readInt()) {
                        add(XMEventSuppression.CREATOR.createFromParcel(parcel))
                    }
                }
            )

            override fun newArray(size: Int): Array<XMSuppressionsResultList?> = arrayOfNulls(size)
        }
    }
}
