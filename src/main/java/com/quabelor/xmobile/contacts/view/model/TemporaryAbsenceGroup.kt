/*
 * Carries a map from UUID to text, plus a flag, across Android Parcel boundaries. writeToParcel
 * writes the entry count, then each key and value in the map's iteration order, then the flag as
 * an int. Creator reads them back in that same order into a LinkedHashMap, so entry order survives
 * the round trip.
 */
package com.quabelor.xmobile.contacts.view.model

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashMap
import java.util.UUID

data class TemporaryAbsenceGroup(val groupMap: Map<UUID, String> = emptyMap(), val allGroupsSelected: Boolean = false) : Parcelable {
    class Creator : Parcelable.Creator<TemporaryAbsenceGroup> {
        override fun createFromParcel(parcel: Parcel): TemporaryAbsenceGroup {
            val count = parcel.readInt()
            val map = LinkedHashMap<UUID, String>(count)
            // Runs exactly count times, and downTo only counts. A count of zero gives an empty
            // map.
            for (i in count downTo 1) {
                map[parcel.readSerializable() as UUID] = parcel.readString()
            }
            
            // The flag is read last because it is written after all pairs. Any nonzero int means
            // true.
            return TemporaryAbsenceGroup(map, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<TemporaryAbsenceGroup?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(groupMap.size)
        groupMap.forEach {
            parcel.writeSerializable(it.key)
            parcel.writeString(it.value)
        }
        parcel.writeInt(if (allGroupsSelected) 1 else 0)
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which is where Android looks for a Parcelable's
         * creator.
         */
        @JvmField
        val CREATOR = Creator()
    }
}
