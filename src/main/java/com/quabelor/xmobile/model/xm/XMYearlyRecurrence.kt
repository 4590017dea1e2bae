/*
 * A yearly repeat rule whose only data is an optional end, read from JSON or from a parcel. The
 * parcel holds a presence flag and, when that flag is 1, the end's own data written inline, which
 * Creator reads back through XMRecurrenceEnd.CREATOR.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class XMYearlyRecurrence @JvmOverloads constructor(
    @JsonProperty("end") var end: XMRecurrenceEnd? = null
) : XMRecurrence() {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        // Uses an exact class match rather than is, then casts once the class is known.
        if (other?.javaClass != XMYearlyRecurrence::class.java) {
            return false
        }

        if (!super.equals(other)) {
            return false
        }

        other as XMYearlyRecurrence
        return this.end == other.end
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (end?.hashCode() ?: 0)
        return result
    }

    /**
     * With no end, the parcel holds a single 0, and the reader then skips XMRecurrenceEnd and
     * returns a rule with a null end.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        end.let {
            if (it != null) {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }
    }

    class Creator : Parcelable.Creator<XMYearlyRecurrence> {
        override fun createFromParcel(parcel: Parcel): XMYearlyRecurrence {
            val hasDoesEnd = parcel.readInt() != 0
            val end = if (hasDoesEnd) XMRecurrenceEnd.CREATOR.createFromParcel(parcel) else null

            return XMYearlyRecurrence(end)
        }

        override fun newArray(size: Int): Array<XMYearlyRecurrence?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<XMYearlyRecurrence> = Creator()
    }
}
