/*
 * A recurrence variant whose own state is just an optional end, read from the JSON key "end" with
 * unknown keys ignored. equals and hashCode build on the base class results and then account for
 * end. Parcelling writes a 1/0 flag followed, after a 1, by the end's own record. CREATOR reads
 * that flag first and calls XMRecurrenceEnd.CREATOR only when it is nonzero.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class XMHolidayRecurrence (
    @JsonProperty("end") var end: XMRecurrenceEnd? = null) : XMRecurrence() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class rather than an is-check, so an instance of any
        // subclass never equals this one.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as XMHolidayRecurrence

        if (end != other.end) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Combines the hashes as 31 * base hash + end hash; a null end adds 0.
        result = 31 * result + (end?.hashCode() ?: 0)

        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (end != null) {
            parcel.writeInt(1)
            end!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<XMHolidayRecurrence> {
            override fun createFromParcel(parcel: Parcel): XMHolidayRecurrence {
                return XMHolidayRecurrence(
                    if (parcel.readInt() != 0)
                        XMRecurrenceEnd.CREATOR.createFromParcel(parcel) as XMRecurrenceEnd
                    else
                        null
                )
            }

            override fun newArray(size: Int): Array<XMHolidayRecurrence?> {
                return arrayOfNulls(size)
            }
        }
    }

}
