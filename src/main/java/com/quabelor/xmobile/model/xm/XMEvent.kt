/*
 * Holds one event as read from JSON by Jackson and carries it between Android components through a
 * hand-written Parcel format. writeToParcel writes every property in constructor order. Each
 * nullable nested object or enum is preceded by an int flag, 0 for null and 1 for present.
 * Creator.createFromParcel reads the same sequence back and passes the values positionally to the
 * constructor. A new property must therefore go into the constructor, both parcel methods, equals
 * and hashCode, at matching positions.
 */
package com.quabelor.xmobile.model.xm

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotation
import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotationResultList
import com.quabelor.xmobile.model.xm.eventsuppression.embed.XMEmbedSuppressionEvent
import com.quabelor.xmobile.model.xm.eventsuppression.embed.XMSuppressionsEmbedList

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so extra fields sent by
 * the server do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class XMEvent(
        @JsonProperty
        val id: String? = null,

        @JsonProperty
        val name: String? = null,

        @JsonProperty
        val eventId: Long? = null,

        @JsonProperty
        val systemEventType: XMSystemEventType? = null,

        @JsonProperty
        val bypassPhoneIntro: Boolean = false,

        @JsonProperty
        val conference: XMConference? = null,

        @JsonProperty
        val created: String? = null,

        @JsonProperty
        val escalationOverride: Boolean = false,

        @JsonProperty
        val expirationInMinutes: Int = 0,

        @JsonProperty
        val terminated: String? = null,

        @JsonProperty
        val plan: XMPlanReference? = null,

        @JsonProperty
        val form: XMForm? = null,

        @JsonProperty
        val incident: String? = null,

        @JsonProperty
        val otherResponseCount: Int = 0,

        @JsonProperty
        val overrideDeviceRestrictions: Boolean = false,

        @JsonProperty
        val priority: XMEventPriority? = null,

        @JsonProperty
        val recipients: XMPage<XMRecipient>? = null,

        @JsonProperty
        val requestId: String? = null,

        @JsonProperty
        val requirePhonePassword: Boolean = false,

        @JsonProperty
        val responseCountsEnabled: Boolean = false,

        @JsonProperty
        var responseOptions: XMPage<XMResponseOption>? = null,

        @JsonProperty
        val submitter: XMPersonReference? = null,

        @JsonProperty
        val status: XMEventStatus? = null,

        @JsonProperty
        val revision: Int = 0,

        @JsonProperty
        val suppressions: XMSuppressionsEmbedList = XMSuppressionsEmbedList(0, 0, emptyList<XMEmbedSuppressionEvent>()),

        @JsonProperty
        val annotations: XMEventAnnotationResultList = XMEventAnnotationResultList(0, 0, emptyList<XMEventAnnotation>()),

        @JsonProperty
        val message: String? = null,

        @JsonProperty
        val senderOverrides: EventSenderOverrides? = null

): Parcelable {

    // True only when a conference exists and reports itself as an external bridge; with no
    // conference the result is false.
    fun isExternalBridge() = conference?.isExternalBridge() ?: false

    // Zero means the parcel holds no special objects such as file descriptors.
    override fun describeContents(): Int = 0

    // Compares all 28 constructor properties one by one, so two events are equal only when every
    // field matches; nested values use their own equals.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is XMEvent) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (eventId != other.eventId) return false
        if (systemEventType != other.systemEventType) return false
        if (bypassPhoneIntro != other.bypassPhoneIntro) return false
        if (conference != other.conference) return false
        if (created != other.created) return false
        if (escalationOverride != other.escalationOverride) return false
        if (expirationInMinutes != other.expirationInMinutes) return false
        if (terminated != other.terminated) return false
        if (plan != other.plan) return false
        if (form != other.form) return false
        if (incident != other.incident) return false
        if (otherResponseCount != other.otherResponseCount) return false
        if (overrideDeviceRestrictions != other.overrideDeviceRestrictions) return false
        if (priority != other.priority) return false
        if (recipients != other.recipients) return false
        if (requestId != other.requestId) return false
        if (requirePhonePassword != other.requirePhonePassword) return false
        if (responseCountsEnabled != other.responseCountsEnabled) return false
        if (responseOptions != other.responseOptions) return false
        if (submitter != other.submitter) return false
        if (status != other.status) return false
        if (revision != other.revision) return false
        if (suppressions != other.suppressions) return false
        if (annotations != other.annotations) return false
        if (message != other.message) return false
        if (senderOverrides != other.senderOverrides) return false

        return true
    }

    // Folds the same 28 properties used by equals, so equal events always hash alike. Each step
    // multiplies by 31 and adds the next value, with null as 0, booleans as 1 or 0 and ints added
    // directly. For example, a null id gives 0, and a name of "A" (hash 65) then gives 31 * 0 + 65
    // = 65. Int overflow simply wraps.
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (eventId?.hashCode() ?: 0)
        result = 31 * result + (systemEventType?.hashCode() ?: 0)
        result = 31 * result + (if (bypassPhoneIntro) 1 else 0)
        result = 31 * result + (conference?.hashCode() ?: 0)
        result = 31 * result + (created?.hashCode() ?: 0)
        result = 31 * result + (if (escalationOverride) 1 else 0)
        result = 31 * result + expirationInMinutes
        result = 31 * result + (terminated?.hashCode() ?: 0)
        result = 31 * result + (plan?.hashCode() ?: 0)
        result = 31 * result + (form?.hashCode() ?: 0)
        result = 31 * result + (incident?.hashCode() ?: 0)
        result = 31 * result + otherResponseCount
        result = 31 * result + (if (overrideDeviceRestrictions) 1 else 0)
        result = 31 * result + (priority?.hashCode() ?: 0)
        result = 31 * result + (recipients?.hashCode() ?: 0)
        result = 31 * result + (requestId?.hashCode() ?: 0)
        result = 31 * result + (if (requirePhonePassword) 1 else 0)
        result = 31 * result + (if (responseCountsEnabled) 1 else 0)
        result = 31 * result + (responseOptions?.hashCode() ?: 0)
        result = 31 * result + (submitter?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + revision
        result = 31 * result + suppressions.hashCode()
        result = 31 * result + annotations.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (senderOverrides?.hashCode() ?: 0)
        return result
    }

    // The write order here is the wire format; Creator.createFromParcel must read in exactly this
    // sequence, or every later field shifts and is misread.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(name)
            // A null eventId writes only the 0 flag and no long, so the reader must test the flag
            // before reading a long.
            when (eventId) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeLong(eventId)
                }
            }
            // Enums travel as their constant name; the reader's valueOf throws
            // IllegalArgumentException if the string matches no constant of the enum.
            when (systemEventType) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeString(systemEventType.name)
                }
            }
            writeInt(if (bypassPhoneIntro) 1 else 0)
            when (conference) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    // Nested objects are written through their own writeToParcel with flags 0, not
                    // the caller's flags.
                    conference.writeToParcel(dest, 0)
                }
            }
            writeString(created)
            writeInt(if (escalationOverride) 1 else 0)
            writeInt(expirationInMinutes)
            writeString(terminated)
            when (plan) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    plan.writeToParcel(dest, 0)
                }
            }

            when (form) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    form.writeToParcel(dest, 0)
                }
            }
            writeString(incident)
            writeInt(otherResponseCount)
            writeInt(if (overrideDeviceRestrictions) 1 else 0)
            when (priority) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeString(priority.name)
                }
            }
            when (recipients) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    recipients.writeToParcel(dest, 0)
                }
            }
            writeString(requestId)
            writeInt(if (requirePhonePassword) 1 else 0)
            writeInt(if (responseCountsEnabled) 1 else 0)
            when (responseOptions) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    // The !! is needed because responseOptions is a var, which Kotlin cannot
                    // smart-cast after the null check.
                    responseOptions!!.writeToParcel(dest, 0)
                }
            }
            // writeParcelable records the class name along with the object and handles null
            // itself, so no explicit presence flag is written; the reader uses readParcelable with
            // a class loader to match.
            writeParcelable(submitter, flags)
            when (status) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeString(status.name)
                }
            }
            writeInt(revision)
            // Written with no flag because both lists are non-null; the reader calls their
            // creators unconditionally at the same position.
            suppressions.writeToParcel(dest, 0)
            annotations.writeToParcel(dest, 0)
            writeString(message)
            when (senderOverrides) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    senderOverrides.writeToParcel(dest, 0)
                }
            }
        }
    }

    // Reads the fields in the order writeToParcel wrote them. The arguments are positional, so
    // this order must also match the constructor's parameter order.
    class Creator : Parcelable.Creator<XMEvent> {
        override fun createFromParcel(src: Parcel) = with(src) {
            XMEvent(
                    readString(),
                    readString(),
                    when (readInt()) {
                        0 -> null
                        else -> readLong()
                    },
                    when (readInt()) {
                        0 -> null
                        else -> XMSystemEventType.valueOf(readString()!!)
                    },
                    readInt() != 0,
                    when (readInt()) {
                        0 -> null
                        else -> XMConference.CREATOR.createFromParcel(src)
                    },
                    readString(),
                    readInt() != 0,
                    readInt(),
                    readString(),
                    when (readInt()) {
                        0 -> null
                        else -> XMPlanReference.CREATOR.createFromParcel(this)
                    },
                    when (readInt()) {
                        0 -> null
                        else -> XMForm.CREATOR.createFromParcel(src)
                    },
                    readString(),
                    readInt(),
                    readInt() != 0,
                    when (readInt()) {
                        0 -> null
                        else -> XMEventPriority.valueOf(readString()!!)
                    },
                    when (readInt()) {
                        0 -> null
                        else -> XMPage.CREATOR.createFromParcel(src) as XMPage<XMRecipient>
                    },
                    readString(),
                    readInt() != 0,
                    readInt() != 0,
                    when (readInt()) {
                        0 -> null
                        else -> XMPage.CREATOR.createFromParcel(src) as XMPage<XMResponseOption>
                    },
                    readParcelable(XMEvent::class.java.classLoader),
                    when (readInt()) {
                        0 -> null
                        else -> XMEventStatus.valueOf(readString()!!)
                    },
                    readInt(),
                    XMSuppressionsEmbedList.CREATOR.createFromParcel(src),
                    parcelableCreator<XMEventAnnotationResultList>().createFromParcel(src),
                    readString(),
                    when (readInt()) {
                        0 -> null
                        else -> EventSenderOverrides.CREATOR.createFromParcel(src)
                    }
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, which Android fills when it
         * unparcels arrays of events.
         */
        override fun newArray(size: Int) = arrayOfNulls<XMEvent>(size)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<XMEvent> = Creator()
    }
}
