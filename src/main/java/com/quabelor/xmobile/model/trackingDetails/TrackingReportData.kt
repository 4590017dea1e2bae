/*
 * Represents one user's row in a tracking drill-down: name parts, devices, the last response with
 * its device type, and the user id. Jackson fills it from JSON. For Parcel transport,
 * writeToParcel and Creator.createFromParcel must visit the six fields in the same order, and the
 * device list and device type are guarded by a 1/0 presence flag.
 */
package com.quabelor.xmobile.model.trackingDetails

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.devices.DeviceType

@JsonIgnoreProperties(ignoreUnknown = true)
data class TrackingReportData(
        @JsonProperty("firstName") private val firstName: String? = null,
        @JsonProperty("lastName") private val lastName: String? = null,
        @JsonProperty("devices") val trackingReportDevices: List<TrackingReportDeviceInfo>? = null,
        @JsonProperty("lastResponse") val lastResponse: String? = null,
        @JsonProperty("lastResponseDeviceType") val lastResponseDeviceType: DeviceType? = null,
        @JsonProperty("userId") var userId: String? = null
) : Parcelable {
    /**
     * Computed on every read, and a null part appears as the text "null": firstName "Ann" with a
     * null lastName gives "Ann null".
     */
    val fullName: String
        get() {
            return "$firstName $lastName"
        }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null, so the nullable strings need no presence flag, unlike the
        // device list and the device type.
        parcel.writeString(firstName)
        parcel.writeString(lastName)

        trackingReportDevices?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)

            it.forEach { device ->
                device.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)

        parcel.writeString(lastResponse)

        // The device type is stored by its constant name. On read, valueOf throws if that name
        // does not match a DeviceType constant.
        lastResponseDeviceType?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)

        parcel.writeString(userId)
    }

    class Creator : Parcelable.Creator<TrackingReportData> {
        override fun createFromParcel(`in`: Parcel): TrackingReportData {
            val firstName = `in`.readString()
            val lastName = `in`.readString()

            val devices =
                    if (`in`.readInt() != 0) {
                        val size = `in`.readInt()
                        // Devices are read in the order written, each one consuming its own
                        // section of the parcel.
                        val list = ArrayList<TrackingReportDeviceInfo>(size)
                        for (i in 0 until size) {
                            list.add(TrackingReportDeviceInfo.CREATOR.createFromParcel(`in`))
                        }
                        list
                    } else null

            val lastResponse = `in`.readString()

            val lastResponseDeviceType =
                    if (`in`.readInt() != 0) {
                        DeviceType.valueOf(`in`.readString()!!)
                    } else null

            val userId = `in`.readString()

            return TrackingReportData(firstName, lastName, devices, lastResponse, lastResponseDeviceType, userId)
        }

        override fun newArray(size: Int): Array<TrackingReportData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TrackingReportData> = Creator()
    }
}
