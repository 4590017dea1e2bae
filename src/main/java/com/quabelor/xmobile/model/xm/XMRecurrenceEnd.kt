/*
 * Holds when a recurrence stops (never, on a date, or after a number of repetitions), filled from
 * JSON by Jackson with unknown keys ignored, and passed between Android components as a
 * Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. The nullable enum and count are each preceded by an int flag, 1 for present and 0 for
 * null.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMRecurrenceEnd(@JsonProperty("endBy") val endBy: XMRecurrenceEndBy?,
                           @JsonProperty("date") val date: Date?,
                           @JsonProperty("repetitions") val repetitions: Int?) : Parcelable {

    enum class XMRecurrenceEndBy {
        NEVER,
        DATE,
        REPETITIONS
    }

    /**
     * Reads mirror writeToParcel: a flag of 0 yields null and reads nothing more for that field,
     * so reordering either side corrupts every later field.
     */
    constructor(parcel: Parcel) : this(
            parcel.run { if (readInt() != 0) XMRecurrenceEndBy.valueOf(readString()!!) else null },
            parcel.readSerializable() as Date?,
            parcel.run { if (readInt() != 0) readInt() else null }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (endBy != null) {
            parcel.writeInt(1)
            parcel.writeString(endBy.name)
        } else {
            parcel.writeInt(0)
        }
        // No presence flag here because writeSerializable and readSerializable carry null
        // themselves.
        parcel.writeSerializable(date)
        // The flag lets a null count be told apart from a real count of 0.
        if (repetitions != null) {
            parcel.writeInt(1)
            parcel.writeInt(repetitions)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<XMRecurrenceEnd> {
        override fun createFromParcel(parcel: Parcel): XMRecurrenceEnd {
            return XMRecurrenceEnd(parcel)
        }

        override fun newArray(size: Int): Array<XMRecurrenceEnd?> {
            return arrayOfNulls(size)
        }
    }

}
