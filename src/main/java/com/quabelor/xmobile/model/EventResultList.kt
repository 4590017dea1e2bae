package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * This class models a list of events.
 *
 * @param actualSize Integer value representing the total number of events.
 * @param results List of objects representing the returned events.
 */
data class EventResultList(@JsonProperty("actualSize")
                           val actualSize: Int,
                           @JsonProperty("results")
                           val results: List<Event?>) : Parcelable {

  /**
   * Parcel layout is actualSize, then the number of entries, then a 1 or 0 presence flag for each
   * entry, followed by the Event when the flag is 1.
   */
  @Suppress("unused")
  private constructor(input: Parcel) : this(
    input.readInt(),
    mutableListOf<Event?>().apply {
      // This count is results.size, written separately from actualSize, since actualSize is not
      // derived from the list.
      input.readInt().let { size ->
        for (index in 0 until size) {
          if (input.readInt() != 0) {
            this += Event.CREATOR.createFromParcel(input)
          } else {
            // Null entries are kept, so length and positions survive the round trip. For example,
            // [e, null] is written as 2, 1, <e>, 0.
            this += null as Event?
          }
        }
      }
    }
  )

  /**
   * @see Parcelable.describeContents
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * @see Parcelable.writeToParcel
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.apply {
      writeInt(actualSize)
      writeInt(results.size)
      for (event in results) {
        event?.let {
          writeInt(1)
          it.writeToParcel(parcel, 0)
        } ?: writeInt(0)
      }
    }
  }

  /**
   * @see Object.equals
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other is EventResultList) {
      return this.actualSize == other.actualSize
        && this.results == other.results
    } else {
      return false
    }
  }

  /**
   * @see Object.hashCode
   */
  override fun hashCode(): Int {
    var result = actualSize.hashCode()
    // results.hashCode() depends on element order and contents, which matches the list equality
    // used in equals.
    result = 31*result + results.hashCode()
    return result
  }

  /**
   * @see Object.toString
   */
  override fun toString(): String = "EventResultList(" +
    "actualSize=$actualSize, "+
    "results=$results" +
    ")"

  companion object CREATOR : Parcelable.Creator<EventResultList> {
    /**
     * @see Parcelable.Creator
     */
    override fun createFromParcel(parcel: Parcel): EventResultList = EventResultList(parcel)

    /**
     * Method used to create event result list arrays.
     *
     * @param size Integer representing the number of event result lists to create.
     * @return Array containing the specified number of event result lists.
     */
    override fun newArray(size: Int): Array<EventResultList?> {
      return arrayOfNulls(size)
    }
  }
}
