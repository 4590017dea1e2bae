/*
 * A weekly repeat rule made of an interval, a list of days and an optional end, read from JSON and
 * written to parcels by hand. writeToParcel and Creator.createFromParcel share one layout: the
 * interval string, then a presence flag, a count and the day names, then a presence flag followed
 * by the end's own data. Any change to one side must be made on the other as well, or every later
 * field is read from the wrong position.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class XMWeeklyRecurrence(
    @JsonProperty("repeatEvery") var repeatEvery: String? = null,
    @JsonProperty("onDays") var onDays: List<XMRecurrenceDayOfWeek>? = null,
    @JsonProperty("end") var end: XMRecurrenceEnd? = null
) : XMRecurrence() {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is XMWeeklyRecurrence) {
            return false
        }

        if (!super.equals(other)) {
            return false
        }

        if (this.repeatEvery != other.repeatEvery) {
            return false
        }

        if (this.onDays != other.onDays) {
            return false
        }

        return this.end == other.end
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (repeatEvery?.hashCode() ?: 0)
        result = 31 * result + (onDays?.hashCode() ?: 0)
        result = 31 * result + (end?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(repeatEvery)

        // Days are written as their enum names, so a two-day list writes 1, 2 and then two
        // strings, while a null list writes just 0.
        onDays.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                for(day in it) {
                    parcel.writeString(day.name)
                }
            } else {
                parcel.writeInt(0)
            }
        }

        end.let {
            if (it != null) {
                parcel.writeInt(1)
                // The end is written inline without a class name, which is why the reader calls
                // XMRecurrenceEnd.CREATOR directly.
                it.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }
    }

    class Creator : Parcelable.Creator<XMWeeklyRecurrence> {
        override fun createFromParcel(parcel: Parcel): XMWeeklyRecurrence {
            val repeatEvery = parcel.readString()

            // The presence flag is read before any count, so an empty list comes back empty and a
            // null list comes back null.
            val hasOnDays = parcel.readInt() != 0
            val onDays = if (hasOnDays) {
                val size = parcel.readInt()
                val list = ArrayList<XMRecurrenceDayOfWeek>(size)
                for(i in 0 until size) {
                    // Names come back through valueOf, so they must match the enum constants
                    // written above.
                    list.add(XMRecurrenceDayOfWeek.valueOf(parcel.readString()!!))
                }
                list
            } else {
                null
            }

            val hasDoesEnd = parcel.readInt() != 0
            val end = if (hasDoesEnd) XMRecurrenceEnd.CREATOR.createFromParcel(parcel) else null

            return XMWeeklyRecurrence(repeatEvery, onDays, end)
        }

        override fun newArray(size: Int): Array<XMWeeklyRecurrence?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<XMWeeklyRecurrence> = Creator()
    }
}
