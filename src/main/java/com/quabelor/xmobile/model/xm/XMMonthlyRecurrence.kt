/*
 * Describes a monthly repeat rule on top of XMRecurrence: which months, an optional end, and
 * either a date of the month or a classified day of the week, as picked by on. Jackson fills it
 * from JSON, and writeToParcel and the parcel constructor move it through an Android Parcel in one
 * fixed field order. Each nullable enum or object goes in behind an int flag, 1 for present and 0
 * for null. equals and hashCode compare the same six fields plus whatever XMRecurrence compares.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
open class XMMonthlyRecurrence(
    @JsonProperty("on") var on: XMRecurrenceOn? = null,
    @JsonProperty("months") var months: List<XMRecurrenceMonth>? = null,
    @JsonProperty("end") var end: XMRecurrenceEnd? = null,
    @JsonProperty("dateOfMonth") var dateOfMonth: String? = null,
    @JsonProperty("dayOfWeekClassifier") var dayOfWeekClassifier: XMRecurrenceDayOfWeekClassifier? = null,
    @JsonProperty("dayOfWeek") var dayOfWeek: XMRecurrenceDayOfWeek? = null
) : XMRecurrence() {

    enum class XMRecurrenceOn {

        /**
         * Represents the date of the month.
         */
        DATE_OF_MONTH,

        /**
         * Represents a day of the week, as classified by first, second, etc.
         */
        DAY_OF_WEEK;
    }

    /**
     * Stored in the parcel by name, so renaming a constant makes valueOf fail when reading.
     */
    enum class XMRecurrenceDayOfWeekClassifier {
        FIRST,
        SECOND,
        THIRD,
        FOURTH,
        LAST;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; e.g. months [A, B] arrives
     * as 1, 2, "A", "B" and the loop runs twice. An unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) XMRecurrenceOn.valueOf(parcel.readString()!!) else null,
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            val list = ArrayList<XMRecurrenceMonth>(size)
            var s = size
            while (s != 0) {
                list.add(XMRecurrenceMonth.valueOf(parcel.readString()!!))
                s--
            }
            list
        } else {
            null
        },
        if (parcel.readInt() != 0) XMRecurrenceEnd.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        if (parcel.readInt() != 0) XMRecurrenceDayOfWeekClassifier.valueOf(parcel.readString()!!) else null,
        if (parcel.readInt() != 0) XMRecurrenceDayOfWeek.valueOf(parcel.readString()!!) else null
    ) {
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so an instance of a subclass of this open class never
        // equals a plain XMMonthlyRecurrence.
        if (XMMonthlyRecurrence::class.java != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as XMMonthlyRecurrence

        if (on != other.on) return false
        if (months != other.months) return false
        if (end != other.end) return false
        if (dateOfMonth != other.dateOfMonth) return false
        if (dayOfWeekClassifier != other.dayOfWeekClassifier) return false
        if (dayOfWeek != other.dayOfWeek) return false

        return true
    }

    /**
     * Mixes in the same fields as equals, in turn, with multiplier 31 and null counting as 0, so
     * equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (on?.hashCode() ?: 0)
        result = 31 * result + (months?.hashCode() ?: 0)
        result = 31 * result + (end?.hashCode() ?: 0)
        result = 31 * result + (dateOfMonth?.hashCode() ?: 0)
        result = 31 * result + (dayOfWeekClassifier?.hashCode() ?: 0)
        result = 31 * result + (dayOfWeek?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (on != null) {
            parcel.writeInt(1)
            parcel.writeString(on?.name)
        } else {
            parcel.writeInt(0)
        }
        if (months != null) {
            parcel.writeInt(1)
            // The count goes before the names so the reader knows how many strings to take.
            parcel.writeInt(months?.size!!)
            months?.forEach { month ->
                parcel.writeString(month.name)
            }
        } else {
            parcel.writeInt(0)
        }
        if (end != null) {
            parcel.writeInt(1)
            // end writes its own fields inline, and they are read back through
            // XMRecurrenceEnd.CREATOR.
            end?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // dateOfMonth has no presence flag; writeString and readString carry null themselves.
        parcel.writeString(dateOfMonth)
        if (dayOfWeekClassifier != null) {
            parcel.writeInt(1)
            parcel.writeString(dayOfWeekClassifier?.name)
        } else {
            parcel.writeInt(0)
        }
        if (dayOfWeek != null) {
            parcel.writeInt(1)
            parcel.writeString(dayOfWeek?.name)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<XMMonthlyRecurrence> {
        override fun createFromParcel(parcel: Parcel): XMMonthlyRecurrence {
            return XMMonthlyRecurrence(parcel)
        }

        override fun newArray(size: Int): Array<XMMonthlyRecurrence?> {
            return arrayOfNulls(size)
        }

        const val DAY_OF_MONTH_LAST = "LAST"
    }
}
