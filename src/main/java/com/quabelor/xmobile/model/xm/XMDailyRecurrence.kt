/*
 * Models a daily recurrence rule with a repeat interval kept as a string and an optional end, read
 * from JSON by property name and flattened into parcels. The write and read sides must match: the
 * repeatEvery string, then an int presence flag, then the end's own parcel data only when the flag
 * is 1.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class XMDailyRecurrence(
    @JsonProperty("repeatEvery")
    var repeatEvery: String? = null,
    @JsonProperty("end")
    var end: XMRecurrenceEnd? = null)
    : XMRecurrence() {
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(repeatEvery)
    // The presence flag comes before end so the reader knows whether end's data follows. Without
    // it a null end could not be told apart from a written one.
    dest.writeInt(if (end != null) 1 else 0)
    if (end != null) {
      end!!.writeToParcel(dest, 0)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is XMDailyRecurrence) return false
    // Base-class equality must hold before the two local fields are compared. hashCode folds in
    // the same fields with the 31 multiplier, so equal objects hash equally.
    if (!super.equals(other)) return false

    if (repeatEvery != other.repeatEvery) return false
    if (end != other.end) return false

    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + (repeatEvery?.hashCode() ?: 0)
    result = 31 * result + (end?.hashCode() ?: 0)
    return result
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<XMDailyRecurrence> = object : Parcelable.Creator<XMDailyRecurrence> {
          override fun createFromParcel(source: Parcel): XMDailyRecurrence {
            val repeatEvery = source.readString()
            val hasEnd = source.readInt() != 0
            // With a flag of 0 nothing more is read and end stays null.
            val end = if (hasEnd) XMRecurrenceEnd.CREATOR.createFromParcel(source) else null
            return XMDailyRecurrence(repeatEvery, end)
          }

          override fun newArray(size: Int): Array<XMDailyRecurrence?> {
            return arrayOfNulls(size)
          }
        }
  }
}
