/*
 * Holds one alert as read from JSON and carries it between Android components as a Parcelable.
 * Jackson builds it through the annotated constructor, where any missing field takes its default.
 * writeToParcel and CREATOR must write and read the fields in the same order and with the same
 * encoding, or every later value shifts. Enum fields are written as a presence flag followed by
 * their name.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * isStatusPending is kept out of JSON, and unknown JSON fields are ignored rather than failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true, value = ["isStatusPending"])
data class Alert
constructor(
    @param:JsonProperty("availableActions") val availableActions: List<String> = emptyList(),
    @param:JsonProperty("companyName") val companyName: String? = null,
    @param:JsonProperty("creationDate") val creationDate: Long = 0,
    @param:JsonProperty("escapedHtmlMessage") val escapedHtmlMessage: String? = null,
    @param:JsonProperty("eventId") val eventId: Long = 0,
    @param:JsonProperty("hasAttachments") val hasAttachments: Boolean = false,
    @param:JsonProperty("id") val id: Long = 0,
    @param:JsonProperty("incidentId") val incidentId: String? = null,
    @param:JsonProperty("message") val message: String? = null,
    @param:JsonProperty("recipientId") val recipientId: Long = 0,
    @param:JsonProperty("recipientName") val recipientName: String? = null,
    @param:JsonProperty("senderName") val senderName: String? = null,
    @param:JsonProperty("status") val status: AlertStatus? = null,
    @param:JsonProperty("subject") val subject: String? = null,
    @param:JsonProperty("userId") val userId: String? = null,
    @param:JsonProperty("priority") val priority: String? = null,
    @param:JsonProperty("lastRecipientResponse") var lastRecipientResponse: String? = null,
    @param:JsonProperty("isPersonDelinked") val personDelinked: Boolean = false,
    @param:JsonProperty("type") val type: AlertNotificationType? = null) : Parcelable
{
  // Declared outside the constructor, so it is left out of equals, hashCode, copy and the parcel;
  // an alert read back from a parcel has it false.
  var isStatusPending: Boolean = false

  override fun describeContents(): Int = 0

  override fun writeToParcel(
      parcel: Parcel,
      flags: Int)
  {
    parcel.writeStringList(availableActions)
    parcel.writeString(companyName)
    parcel.writeLong(creationDate)
    parcel.writeString(escapedHtmlMessage)
    parcel.writeLong(eventId)
    // Booleans go as ints, 1 for true and 0 for false; on reading, any non-zero value means true.
    parcel.writeInt(if (hasAttachments) 1 else 0)
    parcel.writeLong(id)
    parcel.writeString(incidentId)
    parcel.writeString(message)
    parcel.writeLong(recipientId)
    parcel.writeString(recipientName)
    parcel.writeString(senderName)
    // A 1 flag is followed by the enum name, while a 0 flag stands alone, so a null status writes
    // no string.
    parcel.writeInt(if (status != null) 1 else 0)
    status?.apply { parcel.writeString(name) }
    parcel.writeString(subject)
    parcel.writeString(userId)
    parcel.writeString(priority)
    parcel.writeString(lastRecipientResponse)
    parcel.writeInt(if (personDelinked) 1 else 0)
    parcel.writeInt(if (type != null) 1 else 0)
    type?.apply { parcel.writeString(name) }
  }

  companion object
  {
    @JvmField
    val CREATOR: Parcelable.Creator<Alert> = object : Parcelable.Creator<Alert>
    {
      // Reads in exactly the order writeToParcel writes; a name that is not in AlertStatus or
      // AlertNotificationType makes valueOf throw.
      override fun createFromParcel(parcel: Parcel): Alert = Alert(
          availableActions = parcel.createStringArrayList()!!,
          companyName = parcel.readString(),
          creationDate = parcel.readLong(),
          escapedHtmlMessage = parcel.readString(),
          eventId = parcel.readLong(),
          hasAttachments = parcel.readInt() != 0,
          id = parcel.readLong(),
          incidentId = parcel.readString(),
          message = parcel.readString(),
          recipientId = parcel.readLong(),
          recipientName = parcel.readString(),
          senderName = parcel.readString(),
          status = if (parcel.readInt() != 0) AlertStatus.valueOf(parcel.readString()!!) else null,
          subject = parcel.readString(),
          userId = parcel.readString(),
          priority = parcel.readString(),
          lastRecipientResponse = parcel.readString(),
          personDelinked = parcel.readInt() != 0,
          type = if (parcel.readInt() != 0) AlertNotificationType.valueOf(parcel.readString()!!) else null)

      // Array for the Parcelable framework, with every slot null.
      override fun newArray(size: Int): Array<Alert?> = arrayOfNulls(size)
    }

    // Known priority values; the priority field is a free string and is not checked against them
    // here.
    const val PRIORITY_HIGH = "HIGH"
    const val PRIORITY_MEDIUM = "MEDIUM"
    const val PRIORITY_LOW = "LOW"
  }
}
