/*
 * Holds on-call reminder settings decoded by Jackson from JSON and lets them travel through
 * Android Parcels. The two nested JSON wrappers stay private, and the public list properties
 * unwrap them. writeToParcel and CREATOR must agree on one field order: the two booleans as ints,
 * the nullable rotation string, then each wrapper, with a 1 or 0 presence flag ahead of it.
 */
package com.quabelor.xmobile.model.OnCallReminderConfig

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.parcelize.parcelableCreator

@JsonIgnoreProperties(ignoreUnknown = true)
data class OnCallReminderConfigurations(
    @JsonProperty("pushNotificationEnabled")
    var isPushNotificationEnabled: Boolean,
    @JsonProperty("remindersEnabled")
    var remindersEnabled: Boolean,
    @JsonProperty("rotationPosition")
    var rotationPosition: String?,
    @JsonProperty("onCallReminderDeviceConfig")
    private val onCallReminderDeviceConfigJson: OnCallReminderDeviceConfig?,
    @JsonProperty("onCallReminderShiftStartConfig")
    private val onCallReminderShiftStartConfigJson: OnCallReminderShiftStartConfig?

) : Parcelable {

    /**
     * Null when the JSON had no device config object, or when that object had no data list.
     */
    val onCallReminderDeviceConfig: List<OnCallReminderDeviceConfigObject>?
        get() = onCallReminderDeviceConfigJson?.deviceList


    /**
     * Unwraps the shift-start wrapper in the same way, giving null when the wrapper itself is
     * absent.
     */
    val onCallReminderShiftStartConfig: List<OnCallReminderShiftStartConfigObject>?
        get() = onCallReminderShiftStartConfigJson?.onCallReminderShiftStartConfigObjects


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans go out as 1 or 0, and createFromParcel treats any non-zero int as true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(if (isPushNotificationEnabled) 1 else 0)
            writeInt(if (remindersEnabled) 1 else 0)
            writeString(rotationPosition)

            // The flag tells the reader whether a wrapper body follows. Without it, a null wrapper
            // would make the reader take the next field's bytes as wrapper data.
            onCallReminderDeviceConfigJson?.let {
                dest.writeInt(1)
                it.writeToParcel(this, 0)
            } ?: kotlin.run {
                writeInt(0)
            }

            // The shift-start wrapper is written last, so it must also be read last.
            onCallReminderShiftStartConfigJson?.let {
                dest.writeInt(1)
                it.writeToParcel(this, 0)
            } ?: kotlin.run {
                writeInt(0)
            }

        }
    }


    companion object CREATOR : Parcelable.Creator<OnCallReminderConfigurations> {
        override fun createFromParcel(parcel: Parcel): OnCallReminderConfigurations {
            parcel.apply {
                // Kotlin evaluates these arguments in the order they are written, and that order
                // matches writeToParcel. Reordering them would misread the parcel.
                return OnCallReminderConfigurations(
                        isPushNotificationEnabled = readInt() != 0,
                        remindersEnabled = readInt() != 0,
                        rotationPosition = readString(),
                        onCallReminderDeviceConfigJson = if (readInt() != 0) OnCallReminderDeviceConfig.createFromParcel(this) else null,
                        onCallReminderShiftStartConfigJson = if (readInt() != 0) parcelableCreator<OnCallReminderShiftStartConfig>().createFromParcel(this) else null
                )
            }
        }

        override fun newArray(size: Int): Array<OnCallReminderConfigurations?> {
            return arrayOfNulls(size)
        }
    }

}
