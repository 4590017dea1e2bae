/*
 * Holds one event as read from JSON by Jackson, which skips unknown properties, and carries it
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * must read and write the fields in the same order. The Boolean is stored as an int, and the
 * nullable tracking value is preceded by an int presence flag. equals and hashCode both cover all
 * thirteen properties, so two events are equal exactly when every field matches. The companion
 * object serves as the Parcelable creator and also holds the status strings.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.tracking.Tracking

/**
 * Model class to represent an event object
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Event(@JsonProperty val eventId: Long = 0,
                 @JsonProperty val formName: String? = null,
                 @JsonProperty val communicationPlanName: String?= null,
                 @JsonProperty var status: String? = null,
                 @JsonProperty val senderTargetName: String? = null,
                 @JsonProperty var eventDomainName: String? = null,
                 @JsonProperty var incidentId: String? = null,
                 @JsonProperty val legacyScenario: Boolean = false,
                 @JsonProperty val legacyScenarioName: String?= null,
                 @JsonProperty val systemMessageType: String?= null,
                 @JsonProperty val startDate: String? = null,
                 @JsonProperty val endDate: String? = null,
                 @JsonProperty val tracking: Tracking? = null) : Parcelable {

  /**
   * Rebuilds an event by reading values in the exact order writeToParcel wrote them, so adding,
   * removing or reordering a field must be done in both places or every later value shifts. The
   * last argument reads the presence flag first: 0 gives null, and any other value hands the rest
   * of the parcel to Tracking's creator.
   */
  @Suppress("unused")
  private constructor(input: Parcel) : this(
    input.readLong(),
    input.readString(),
    input.readString(),
    input.readString(),
    input.readString(),
    input.readString(),
    input.readString(),
    input.readInt() != 0,
    input.readString(),
    input.readString(),
    input.readString(),
    input.readString(),
    if(input.readInt()!=0)Tracking.CREATOR.createFromParcel(input) else null
  )

  /**
   * @see Parcelable.describeContents
   */
  override fun describeContents(): Int {
    // No field holds a file descriptor, so no special content flags are reported.
    return 0
  }

  /**
   * @see Parcelable.writeToParcel
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // The write order here is the contract the Parcel constructor reads back, and the flags
    // argument is not used.
    parcel.apply {
      writeLong(eventId)
      writeString(formName)
      writeString(communicationPlanName)
      writeString(status)
      writeString(senderTargetName)
      writeString(eventDomainName)
      writeString(incidentId)
      // Any non-zero int reads back as true, so writing 1 or 0 round-trips the Boolean exactly.
      writeInt(if (legacyScenario) 1 else 0)
      writeString(legacyScenarioName)
      writeString(systemMessageType)
      writeString(startDate)
      writeString(endDate)
      // A null tracking writes only a 0, which the constructor turns back into null. A present one
      // writes 1 and then its own fields, so the reader knows whether Tracking data follows.
      tracking?.let {
        writeInt(1)
        it.writeToParcel(parcel, 0)
      } ?: writeInt(0)
    }
  }

  /**
   * @see Object.equals
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other is Event) {
      // Nullable strings compare with Kotlin ==, so two nulls count as equal, and tracking
      // equality is whatever Tracking.equals decides.
      return this.eventId == other.eventId
        && this.formName == other.formName
        && this.communicationPlanName == other.communicationPlanName
        && this.status == other.status
        && this.senderTargetName == other.senderTargetName
        && this.eventDomainName == other.eventDomainName
        && this.incidentId == other.incidentId
        && this.legacyScenario == other.legacyScenario
        && this.legacyScenarioName == other.legacyScenarioName
        && this.systemMessageType == other.systemMessageType
        && this.startDate == other.startDate
        && this.endDate == other.endDate
        && this.tracking == other.tracking
    } else {
      return false
    }
  }

  /**
   * @see Object.hashCode
   */
  override fun hashCode(): Int {
    // Folds the fields in the same order as equals, multiplying by 31 at each step. A null field
    // adds 0 and legacyScenario adds 1 or 0, so equal events always produce equal hashes.
    var result = eventId.hashCode()
    result = 31 * result + (formName?.hashCode() ?: 0)
    result = 31 * result + (communicationPlanName?.hashCode() ?: 0)
    result = 31 * result + (status?.hashCode() ?: 0)
    result = 31 * result + (senderTargetName?.hashCode() ?: 0)
    result = 31 * result + (eventDomainName?.hashCode() ?: 0)
    result = 31 * result + (incidentId?.hashCode() ?: 0)
    result = 31 * result + (if (legacyScenario) 1 else 0)
    result = 31 * result + (legacyScenarioName?.hashCode() ?: 0)
    result = 31 * result + (systemMessageType?.hashCode() ?: 0)
    result = 31 * result + (startDate?.hashCode() ?: 0)
    result = 31 * result + (endDate?.hashCode() ?: 0)
    result = 31 * result + (tracking?.hashCode() ?: 0)
    return result
  }

  /**
   * @see Object.toString
   */
  @Suppress("SpellCheckingInspection")
  override fun toString(): String {
    // Prints every field, and a null shows up as the text null.
    return "Event(" +
      "eventId=$eventId, " +
      "formName=$formName, " +
      "communicationPlanName=$communicationPlanName, " +
      "status=$status, " +
      "senderTargetName=$senderTargetName, " +
      "eventDomainName=$eventDomainName, " +
      "incidentId=$incidentId, " +
      "legacyScenario=$legacyScenario, " +
      "legacyScenarioName=$legacyScenarioName, " +
      "systemMessageType=$systemMessageType, " +
      "startDate=$startDate, " +
      "endDate=$endDate, " +
      "tracking=$tracking" +
      ")"
  }

  /**
   * Android looks up a static field named CREATOR to unparcel this type, which is why the
   * companion object carries that name.
   */
  companion object CREATOR : Parcelable.Creator<Event> {
    /**
     * Represents an active state for an event.
     */
    const val STATUS_ACTIVE = "ACTIVE"

    /**
     * Represents a suspended state for an event.
     */
    const val STATUS_SUSPENDED = "SUSPENDED"

    /**
     * Represents a terminated state for an event.
     */
    const val STATUS_TERMINATED = "TERMINATED"

    /**
     * Represents a state for an event that has been terminated by a user.
     */
    const val STATUS_TERMINATED_BY_USER = "TERMINATED_BY_USER"

    /**
     * Represents a state for an event that has been externally terminated.
     */
    @Suppress("unused")
    const val STATUS_TERMINATED_EXTERNALLY = "TERMINATED_EXTERNAL"

    /**
     * @see Parcelable.Creator
     */
    override fun createFromParcel(parcel: Parcel): Event = Event(parcel)

    /**
     * Method used to create event arrays.
     *
     * @param size Integer representing the number of events to create.
     * @return Array containing the specified number of events.
     */
    override fun newArray(size: Int): Array<Event?> {
      // The platform fills the returned slots itself, so only the size matters here.
      return arrayOfNulls(size)
    }
  }
}
