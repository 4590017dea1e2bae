/*
 * Base class of the recurrence types. When reading JSON, Jackson builds the subclass named by the
 * frequency value, such as DAILY or MONTHLY. The base class holds no data, so its parcel form is a
 * single int marker. The Creator turns that marker back into a plain XMRecurrence.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "frequency", visible = true)
@JsonSubTypes(value = [JsonSubTypes.Type(value = XMOnceRecurrence::class, name = "ONCE"), JsonSubTypes.Type(value = XMDailyRecurrence::class, name = "DAILY"), JsonSubTypes.Type(value = XMWeeklyRecurrence::class, name = "WEEKLY"), JsonSubTypes.Type(value = XMEveryWeekdayRecurrence::class, name = "EVERY_WEEKDAY"), JsonSubTypes.Type(value = XMEveryWeekendDayRecurrence::class, name = "EVERY_WEEKEND_DAY"), JsonSubTypes.Type(value = XMMonthlyRecurrence::class, name = "MONTHLY"), JsonSubTypes.Type(value = XMYearlyRecurrence::class, name = "YEARLY"), JsonSubTypes.Type(value = XMHolidayRecurrence::class, name = "HOLIDAY"), JsonSubTypes.Type(value = XMUnsupportedRecurrence::class, name = "UNSUPPORTED")])
open class XMRecurrence : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Always writes 1, so the Creator always yields an object from a parcel written here. A 0
        // would make it return null.
        dest.writeInt(1)
    }

    /**
     * Has no state, so any XMRecurrence equals any other XMRecurrence of the same class.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else other is XMRecurrence && javaClass == other.javaClass
    }

    override fun hashCode(): Int {
        // Matches equals, which depends only on the class.
        return javaClass.hashCode()
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<XMRecurrence> = Creator()
    }

    class Creator : Parcelable.Creator<XMRecurrence> {
        override fun createFromParcel(`in`: Parcel): XMRecurrence? {
            // Any non-zero marker builds a base XMRecurrence, never a subclass.
            return if (`in`.readInt() != 0) XMRecurrence() else null
        }

        override fun newArray(size: Int): Array<XMRecurrence?> {
            return arrayOfNulls(size)
        }
    }
}
