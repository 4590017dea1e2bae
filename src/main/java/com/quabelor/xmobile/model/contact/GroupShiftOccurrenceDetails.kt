/*
 * Carries a group's name, id and optional start and end dates between Android components as a
 * Parcelable. writeToParcel and Creator.createFromParcel must agree on field order: two Dates,
 * then two Strings.
 */
package com.quabelor.xmobile.model.contact

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import kotlin.jvm.JvmField

data class GroupShiftOccurrenceDetails (
    val startDate: Date?,
    val endDate: Date?,
    val groupName: String,
    val groupId: String
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Dates go through Java serialization, which also accepts null, so an occurrence with no
        // start or end date still survives the trip.
        parcel.writeSerializable(startDate)
        parcel.writeSerializable(endDate)
        parcel.writeString(groupName)
        parcel.writeString(groupId)
    }

    class Creator : Parcelable.Creator<GroupShiftOccurrenceDetails> {
        override fun createFromParcel(parcel: Parcel): GroupShiftOccurrenceDetails {
            // The !! cannot fail for data written by writeToParcel, since both names are non-null
            // String properties.
            return GroupShiftOccurrenceDetails(
                parcel.readSerializable() as Date?,
                parcel.readSerializable() as Date?,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GroupShiftOccurrenceDetails?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupShiftOccurrenceDetails> = Creator()
    }
}
