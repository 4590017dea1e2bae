/*
 * Carries one device's delivery details from a tracking report. Jackson fills it from JSON and
 * ignores unknown fields, and it travels between Android components as a Parcelable. The parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.quabelor.xmobile.model.trackingDetails

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.devices.DeviceType

@JsonIgnoreProperties(ignoreUnknown = true)
data class TrackingReportDeviceInfo(
    @JsonProperty val deviceType: DeviceType? = null,
    @JsonProperty val deliveryStatusTime: String? = null,
    @JsonProperty val deliveryStatus: TrackingReportStatus? = null,
    @JsonProperty val deviceName: String? = null
): Parcelable {

    // START supporting class 'Parcelable'

    override fun describeContents() = 0

    /**
     * Each enum slot starts with a flag, where 0 means null. Otherwise the constant's name
     * follows, and valueOf rebuilds it, throwing if the name matches no constant.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else DeviceType.valueOf(parcel.readString()!!),
        parcel.readString(),
        if (parcel.readInt() == 0) null else TrackingReportStatus.valueOf(parcel.readString()!!),
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Example: a null deviceType writes only 0, while a set deviceType writes 1 and then its
        // name.
        deviceType?.let { it -> dest.writeInt(1); dest.writeString(it.name) } ?:  dest.writeInt(0)
        dest.writeString(deliveryStatusTime)
        deliveryStatus?.let { it -> dest.writeInt(1); dest.writeString(it.name) } ?:  dest.writeInt(0)
        dest.writeString(deviceName)
    }

    // END supporting class 'Parcelable'
    // START supporting class 'Creator'

    companion object CREATOR : Parcelable.Creator<TrackingReportDeviceInfo> {
        override fun createFromParcel(parcel: Parcel): TrackingReportDeviceInfo {
            return TrackingReportDeviceInfo(parcel)
        }
        override fun newArray(size: Int): Array<TrackingReportDeviceInfo?> {
            return arrayOfNulls(size)
        }
    }

    //  END supporting class 'Creator'
}
