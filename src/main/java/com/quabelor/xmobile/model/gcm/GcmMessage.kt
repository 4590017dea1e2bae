/*
 * Models a push message delivered as a Bundle of string extras keyed by GcmMessageFields names.
 * parseBundle turns those strings into typed fields, maps unrecognized type and priority names to
 * unknown values, and for on-call reminders swaps time tokens in the text for formatted local
 * times. Messages sort newest first by dateReceived. writeToParcel and Creator move the same
 * fields through a Parcel and must read them in exactly the order written.
 */
package com.quabelor.xmobile.model.gcm

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateFormat

import com.quabelor.xmobile.XLog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.json.JSONArray

/**
 * Declared as a data class, but equals, hashCode and toString are overridden below, so the
 * generated versions of those three are not used; copy and componentN still come from the data
 * class.
 */
data class GcmMessage(
        var title: String? = null,
        var body: String? = null,
        var accountId: String? = null,
        var notificationId: Long? = null,
        var notificationType: GcmMessageType = GcmMessageType.unknown,
        var collapseKey: String? = null,
        var eventId: Long? = null,
        var priority: GcmMessagePriority? = null,
        var dateReceived: Long = 0L,
        var startTimeValue: Long = 0L,
        var endTimeValue: Long = 0L,
        var userResponses: List<String> = emptyList()
) : Parcelable, Comparable<GcmMessage> {

    companion object {
        private val LOG_TAG = GcmMessage::class.java.simpleName
        /**
         * Placeholders in title and body that parseBundle replaces with the formatted shift start
         * and end.
         */
        private const val START_TIME_TOKEN = "_START_TIME"
        private const val END_TIME_TOKEN = "_END_TIME"
        /**
         * Chosen by DateFormat.is24HourFormat; the 12-hour pattern adds an AM/PM marker.
         */
        private const val ONCALL_SHIFT_DATE_FORMAT_12 = "hh:mm a MMM dd"
        private const val ONCALL_SHIFT_DATE_FORMAT_24 = "HH:mm MMM dd"

        @JvmField val CREATOR = Creator()
        @JvmStatic fun createFromBundle(context: Context?, bundle: Bundle) = parseBundle(context, bundle)

        fun parseBundle(context: Context?, bundle: Bundle): GcmMessage {

            val message = GcmMessage()

            message.title = bundle.getString(GcmMessageFields.title.name)
            message.body = bundle.getString(GcmMessageFields.body.name)
            message.accountId = bundle.getString(GcmMessageFields.accountId.name)
            // notification_id must be present and numeric: a missing value throws from !! and a
            // non-numeric one throws NumberFormatException, aborting the whole parse.
            message.notificationId = bundle.getString(GcmMessageFields.notification_id.name)!!.toLong()
            // A missing notification_type and a name not in GcmMessageType both yield unknown, so
            // this field never fails the parse.
            message.notificationType =
                    bundle.getString(GcmMessageFields.notification_type.name)?.let {
                        try {
                            GcmMessageType.valueOf(it)
                        } catch (e: IllegalArgumentException) {
                            GcmMessageType.unknown
                        }
                    } ?: GcmMessageType.unknown
            message.collapseKey = bundle.getString(GcmMessageFields.collapse_key.name)

            // The event id is read from the collapse key
            try {
                // The same collapse_key string is parsed as a Long: "12345" gives eventId 12345,
                // while "abc" throws, is logged and leaves eventId null; an absent key also leaves
                // it null.
                message.eventId = bundle.getString(GcmMessageFields.collapse_key.name)?.toLong()
            } catch (e: NumberFormatException) {
                XLog.d(LOG_TAG, "Cannot read EventId from message:", e)
            }

            message.priority =
                    GcmMessagePriority.parseOrUnknown(bundle.getString(GcmMessageFields.priority.name))
            // Missing or empty values become 0, but a non-numeric string is not caught here and
            // throws NumberFormatException.
            bundle.getString(GcmMessageFields.start_time_value.name).let {
                message.startTimeValue = if (it.isNullOrEmpty()) 0 else it.toLong()
            }
            bundle.getString(GcmMessageFields.end_time_value.name).let {
                message.endTimeValue = if (it.isNullOrEmpty()) 0 else it.toLong()
            }

            // The field holds a JSON array of strings, e.g. ["Yes","No"] becomes [Yes, No]; when
            // absent, userResponses keeps its empty default, and malformed JSON throws
            // JSONException.
            bundle.getString(GcmMessageFields.user_responses.name)?.let { json ->
                val responses = mutableListOf<String>()
                val jArr = JSONArray(json)
                for (i in 0 until jArr.length()) {
                    val value = jArr.getString(i)
                    responses.add(value)
                }

                message.userResponses = responses
            }

            // Substitution needs both times positive, so a 0 from a missing or empty time field
            // leaves the text unchanged. dateReceived is never set here and stays 0.
            if (message.notificationType == GcmMessageType.oncall_reminder &&
                    message.startTimeValue > 0 && message.endTimeValue > 0) {
                val dateFormat = if (DateFormat.is24HourFormat(context))
                    SimpleDateFormat(ONCALL_SHIFT_DATE_FORMAT_24) else
                    SimpleDateFormat(ONCALL_SHIFT_DATE_FORMAT_12)

                // Times are epoch milliseconds rendered in the device's default zone.
                dateFormat.timeZone = TimeZone.getDefault()
                val shiftStartTimeValue = dateFormat.format(Date(message.startTimeValue))
                val shiftEndTimeValue = dateFormat.format(Date((message.endTimeValue)))
                message.title = message.title?.replace(START_TIME_TOKEN, shiftStartTimeValue)
                message.body = message.body?.replace(START_TIME_TOKEN, shiftStartTimeValue)
                        ?.replace(END_TIME_TOKEN, shiftEndTimeValue)
            }
            return message
        }
    }

    /**
     * A message with dateReceived 200 compares as -1 against one with 100, so sorting puts newer
     * messages first; equal times give 0.
     */
    override fun compareTo(other: GcmMessage): Int {
        return when {
            dateReceived > other.dateReceived -> -1
            dateReceived < other.dateReceived -> 1
            else -> 0
        }
    }

    override fun toString(): String {
        return "GcmMessage(" +
                "title=${this.title}, " +
                "body=${this.body}, " +
                "accountId=${this.accountId}, " +
                "notificationId=${this.notificationId}, " +
                "notificationType=${this.notificationType}, " +
                "collapseKey=${this.collapseKey}, " +
                "eventId=${this.eventId}, " +
                "priority=${this.priority}, " +
                "dateReceived=${this.dateReceived}, " +
                "startTimeValue=${this.startTimeValue}, " +
                "endTimeValue=${this.endTimeValue})"
    }

    /**
     * Compares every constructor field, including userResponses by list contents.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is GcmMessage -> false
        title != other.title -> false
        body != other.body -> false
        accountId != other.accountId -> false
        notificationId != other.notificationId -> false
        notificationType != other.notificationType -> false
        collapseKey != other.collapseKey -> false
        eventId != other.eventId -> false
        priority != other.priority -> false
        dateReceived != other.dateReceived -> false
        startTimeValue != other.startTimeValue -> false
        endTimeValue != other.endTimeValue -> false
        userResponses != other.userResponses -> false
        else -> true
    }

    /**
     * Uses the same fields as equals, so equal messages hash equally; null fields contribute 0.
     */
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (body?.hashCode() ?: 0)
        result = 31 * result + (accountId?.hashCode() ?: 0)
        result = 31 * result + (notificationId?.hashCode() ?: 0)
        result = 31 * result + notificationType.hashCode()
        result = 31 * result + (collapseKey?.hashCode() ?: 0)
        result = 31 * result + (eventId?.hashCode() ?: 0)
        result = 31 * result + (priority?.hashCode() ?: 0)
        result = 31 * result + dateReceived.hashCode()
        result = 31 * result + startTimeValue.hashCode()
        result = 31 * result + endTimeValue.hashCode()
        result = 31 * result + userResponses.hashCode()
        return result
    }

    override fun describeContents(): Int = 0

    /**
     * Writes fields in the order Creator reads them; adding or reordering a field means changing
     * both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.title)
        parcel.writeString(this.body)
        parcel.writeString(this.accountId)

        // A nullable Long is written as a 1/0 presence flag, followed by the value only when
        // present; a null eventId writes just 0, and the reader then skips readLong.
        if (this.notificationId != null) {
            parcel.writeInt(1)
            parcel.writeLong(this.notificationId!!)
        } else {
            parcel.writeInt(0)
        }

        // The enum travels by name and is restored with valueOf.
        parcel.writeString(this.notificationType.name)
        parcel.writeString(this.collapseKey)

        if (this.eventId != null) {
            parcel.writeInt(1)
            parcel.writeLong(this.eventId!!)
        } else {
            parcel.writeInt(0)
        }

        // Same presence-flag scheme as the Longs, but the value written is the enum name.
        if (this.priority != null) {
            parcel.writeInt(1)
            parcel.writeString(this.priority?.name)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeLong(this.dateReceived)
        parcel.writeLong(this.startTimeValue)
        parcel.writeLong(this.endTimeValue)
        parcel.writeStringList(this.userResponses)
    }

    class Creator : Parcelable.Creator<GcmMessage> {
        /**
         * Arguments are evaluated top to bottom, so each read consumes the Parcel in the sequence
         * writeToParcel produced.
         */
        override fun createFromParcel(parcel: Parcel): GcmMessage = GcmMessage(
                title = parcel.readString(),
                body = parcel.readString(),
                accountId = parcel.readString(),
                notificationId = if (parcel.readInt() != 0) parcel.readLong() else null,
                notificationType = GcmMessageType.valueOf(parcel.readString()!!),
                collapseKey = parcel.readString(),
                eventId = if (parcel.readInt() != 0) parcel.readLong() else null,
                priority = if (parcel.readInt() != 0)
                    GcmMessagePriority.valueOf(parcel.readString()!!) else
                    null,
                dateReceived = parcel.readLong(),
                startTimeValue = parcel.readLong(),
                endTimeValue = parcel.readLong(),
                userResponses = parcel.createStringArrayList()!!
        )

        override fun newArray(size: Int): Array<GcmMessage?> = arrayOfNulls(size)
    }
}
