/*
 * Wraps one page of items with a count, a total and optional links, and carries it between Android
 * components as a Parcelable. writeToParcel emits count, item count, each item, a links presence
 * flag with the links body, then total, and CREATOR reads them back in exactly that order. The
 * element type is lost on the way back, so the rebuilt page is an XMPage<*> whose items are typed
 * only as XMPagedItem.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMPage<T: XMPagedItem>(
        val count: Int = 0,
        var data: List<T> = emptyList(),
        val links: XMLinks? = null,
        val total: Int = 0) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        // The item count goes ahead of the items so the reader knows how many times to call
        // readParcelable.
        parcel.writeInt(data.size)
        val dataIterator = data.iterator()
        while (dataIterator.hasNext()) {
            val next = dataIterator.next()
            // writeParcelable stores the item's class name before its fields, which lets the
            // reader rebuild each concrete item type.
            parcel.writeParcelable(next, flags)
        }
        // A flag of 1 or 0 marks whether links follow; when 1, the links fields are written inline
        // and must be read back by XMLinks.CREATOR.
        links?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeInt(total)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMPage<*>> = object : Parcelable.Creator<XMPage<*>> {
            override fun createFromParcel(parcel: Parcel): XMPage<*> {
                // Reads must mirror writeToParcel step for step; reading a field out of order
                // shifts every later value.
                val count = parcel.readInt()
                val data: MutableList<XMPagedItem> = mutableListOf()
                repeat(parcel.readInt()) {
                    // The class loader of XMPage is used to resolve each stored class name, and
                    // each item is cast to XMPagedItem.
                    data += parcel.readParcelable<Parcelable>(XMPage::class.java.classLoader) as XMPagedItem
                }
                val links = if (parcel.readInt() != 0) XMLinks.CREATOR.createFromParcel(parcel)
                else null
                val total = parcel.readInt()

                // The generic type argument is not recorded in the parcel, so the caller gets an
                // XMPage<*> and has to cast its items itself.
                return XMPage(count, data, links, total)
            }

            override fun newArray(size: Int): Array<XMPage<*>?> {
                return arrayOfNulls(size)
            }
        }
    }
}
