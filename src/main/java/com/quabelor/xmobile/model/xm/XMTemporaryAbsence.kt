/*
 * Models a temporary absence that Jackson reads from JSON and that Android components pass to each
 * other as a Parcelable. Jackson picks the concrete subclass from the absenceType value, VACANCY
 * or REPLACEMENT, and also stores that value in absenceType. equals and hashCode use all seven
 * fields, and the subclasses extend them by calling super first. The parcel constructor must read
 * fields in the exact order writeToParcel writes them, and subclasses append their own fields
 * after the base ones.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.util.Date

/**
 * Unknown JSON fields are skipped, and visible = true keeps absenceType in the data, so the
 * property below receives the value that also chooses the subtype.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(include = JsonTypeInfo.As.EXISTING_PROPERTY, use = JsonTypeInfo.Id.NAME, property = "absenceType", visible = true)
@JsonSubTypes(
    value = [
        JsonSubTypes.Type(name = "VACANCY", value = XMTemporaryVacancy::class),
        JsonSubTypes.Type(name = "REPLACEMENT", value = XMTemporaryReplacement::class)
    ]
)
open class XMTemporaryAbsence() : Parcelable,
    XMPagedItem {
    @JsonProperty("id")
    var id: String? = null

    @JsonProperty("absenceType")
    var absenceType: XMTemporaryAbsenceType? = null

    @JsonProperty("start")
    var start: Date? = null

    @JsonProperty("end")
    var end: Date? = null

    @JsonProperty("member")
    var member: XMRecipientReference? = null

    @JsonProperty("group")
    var group: XMGroupReference? = null

    @JsonProperty("includeDirectNotifications")
    var includeDirectNotifications: Boolean? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is XMTemporaryAbsence) {
            return false
        }
        if (this.id != other.id) {
            return false
        }

        if (this.absenceType != other.absenceType) {
            return false
        }

        if (this.start != other.start) {
            return false
        }

        if (this.end != other.end) {
            return false
        }

        if (this.member != other.member) {
            return false
        }

        if (this.group != other.group) {
            return false
        }

        if (this.includeDirectNotifications != other.includeDirectNotifications) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Null fields count as 0, so an absence with only id set hashes to id.hashCode()
        // multiplied by 31 six times.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (absenceType?.hashCode() ?: 0)
        result = 31 * result + (start?.hashCode() ?: 0)
        result = 31 * result + (end?.hashCode() ?: 0)
        result = 31 * result + (member?.hashCode() ?: 0)
        result = 31 * result + (group?.hashCode() ?: 0)
        result = 31 * result + (includeDirectNotifications?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(absenceType?.name)
        // Dates travel as their epoch milliseconds in string form, or as a null string when unset,
        // so the reader can tell an unset date from a zero one.
        out.writeString(start?.time?.toString())
        out.writeString(end?.time?.toString())
        out.writeParcelable(member, flags)
        out.writeParcelable(group, flags)

        // A null flag is written as 0 and therefore reads back as false.
        out.writeByte(if (includeDirectNotifications == true) 1.toByte() else 0.toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {

        id = parcel.readString()

        // A null type was written as a null string, so the !! throws and the catch turns it into
        // null; an unrecognised name also ends as null.
        absenceType = try {
            XMTemporaryAbsenceType.valueOf(parcel.readString()!!)
        } catch (iae: IllegalArgumentException) {
            null
        } catch (npe: NullPointerException) {
            null
        }

        // Turns the millisecond string written above back into a date; a null string leaves the
        // date null.
        start = parcel.readString()?.toLong()?.let { Date(it) }

        end = parcel.readString()?.toLong()?.let { Date(it) }

        member = parcel.readParcelable<XMRecipientReference>(XMRecipient::class.java.classLoader)

        group = parcel.readParcelable<XMGroupReference>(XMGroupReference::class.java.classLoader)

        includeDirectNotifications = parcel.readByte() > 0
    }

    companion object {
        /**
         * This builds only the base class; each subclass supplies its own CREATOR so that the
         * right type comes back.
         */
        @JvmField val CREATOR: Parcelable.Creator<XMTemporaryAbsence> = object :
            Parcelable.Creator<XMTemporaryAbsence> {
            override fun createFromParcel(parcel: Parcel): XMTemporaryAbsence {
                return XMTemporaryAbsence(parcel)
            }

            override fun newArray(size: Int): Array<XMTemporaryAbsence?> {
                return arrayOfNulls(size)
            }
        }
    }
}
