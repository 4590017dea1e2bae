/*
 * Pairs a roster member with the group it belongs to, and either of the two may be null; Jackson
 * leaves null properties out when serializing. The member is parceled polymorphically through
 * writeParcelable, while the group is written inline after a presence flag.
 */
package com.quabelor.xmobile.model.groups

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.xm.XMRecipient

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class GroupRosterItem(
        @JsonProperty("member")
        val member: XMRecipient?,
        @JsonProperty("group")
        val group: GroupInfo?): Parcelable {
    companion object CREATOR : Parcelable.Creator<GroupRosterItem> {
        override fun createFromParcel(parcel: Parcel): GroupRosterItem {
            return GroupRosterItem(parcel)
        }

        override fun newArray(size: Int): Array<GroupRosterItem?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(
            member = parcel.readParcelable(GroupRosterItem::class.java.classLoader),
            group = parcel.readInt().takeIf {it != 0}?.let {
                GroupInfo.CREATOR.createFromParcel(parcel)})

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(member, flags)
        if (group != null) {
            parcel.writeInt(1)
            group.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0
}
