/*
 * Models a paged device list from JSON (count, total, data) and flattens it into a Parcel. The
 * list goes out as a presence flag, its size, then each element in order, and CREATOR reads the
 * same sequence back.
 */
package com.quabelor.xmobile.model.OnCallReminderConfig

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
data class OnCallReminderDeviceConfig(
        @JsonProperty("count")
        val count: Int,
        @JsonProperty("total")
        val total: Int,
        @JsonProperty("data")
        val deviceList: List<OnCallReminderDeviceConfigObject>?
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {

            writeInt(count)
            writeInt(total)
            // A null list writes a single 0, while an empty list writes 1 and then size 0. This
            // keeps null and empty distinct after a round trip.
            deviceList?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { deviceObject ->
                    deviceObject.writeToParcel(this, 0)
                }
            } ?: kotlin.run {
                writeInt(0)
            }
        }
    }


    companion object CREATOR : Parcelable.Creator<OnCallReminderDeviceConfig> {
        override fun createFromParcel(parcel: Parcel): OnCallReminderDeviceConfig {
            parcel.apply {
                return OnCallReminderDeviceConfig(
                        count = readInt(),
                        total = readInt(),
                        deviceList = if (readInt() != 0) {
                            // The size presizes the ArrayList, and the loop then reads exactly
                            // that many elements; for example, size 3 reads three device objects.
                            val size = readInt()
                            val list = ArrayList<OnCallReminderDeviceConfigObject>(size)
                            for (i in 0 until size) {
                                list.add(OnCallReminderDeviceConfigObject.createFromParcel(this))
                            }
                            list
                        } else {
                            null
                        }
                )
            }

        }

        override fun newArray(size: Int): Array<OnCallReminderDeviceConfig?> {
            return arrayOfNulls(size)
        }
    }

}
