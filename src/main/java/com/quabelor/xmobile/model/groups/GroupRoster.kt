/*
 * Wraps one page of group roster entries as returned in JSON, with count and total read from their
 * own properties and the entries from the data property. It parcels itself too, nesting each
 * GroupRosterItem through that item's own creator.
 */
package com.quabelor.xmobile.model.groups

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class GroupRoster(
        @JsonProperty("count")
        val count: Int,
        @JsonProperty("total")
        val total: Int,
        @JsonProperty("data")
        val groupRosterItems: List<GroupRosterItem>? = null): Parcelable {
    companion object CREATOR : Parcelable.Creator<GroupRoster> {
        override fun createFromParcel(parcel: Parcel): GroupRoster {
            return GroupRoster(parcel)
        }

        override fun newArray(size: Int): Array<GroupRoster?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(
            count = parcel.readInt(),
            total = parcel.readInt(),
            groupRosterItems = parcel.readInt().takeIf {it != 0}?.let {
                List(parcel.readInt()) {
                    GroupRosterItem.CREATOR.createFromParcel(parcel)
                }
            })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeInt(total)
        if (groupRosterItems != null) {
            parcel.writeInt(1)
            parcel.writeInt(groupRosterItems.size)
            groupRosterItems.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0
}
