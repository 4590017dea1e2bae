/*
 * Base model for every contact device kind. It holds the name, status, test status, sequence,
 * details and type, and supports JSON, Parcel, ordering, equality and hashing. Jackson picks the
 * concrete subclass from the "deviceType" property using the names listed in @JsonSubTypes.
 * Subclasses extend the Parcel layout by calling super.writeToParcel first, and by calling the
 * protected Parcel constructor before reading their own fields, so they all share the base layout
 * order.
 */
package com.quabelor.xmobile.model.devices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import kotlin.jvm.JvmField

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "deviceType",
        visible = true)
/**
 * Because visible is true, the type name found in the JSON, such as "VOICE", is also passed on to
 * the deviceType property instead of being used only to choose the subclass.
 */
@JsonSubTypes(
        JsonSubTypes.Type(value = BlackberryDevice::class, name = "BES"),
        JsonSubTypes.Type(value = EmailDevice::class, name = "EMAIL"),
        JsonSubTypes.Type(value = FaxDevice::class, name = "FAX"),
        JsonSubTypes.Type(value = InstantMessagingDevice::class, name = "IM"),
        JsonSubTypes.Type(value = TextPagerDevice::class, name = "TEXT_PAGER"),
        JsonSubTypes.Type(value = TextPhoneDevice::class, name = "TEXT_PHONE"),
        JsonSubTypes.Type(value = ApplePushDevice::class, name = "APPLE_PUSH"),
        JsonSubTypes.Type(value = NumericPagerDevice::class, name = "NUMERIC_PAGER"),
        JsonSubTypes.Type(value = AndroidPushDevice::class, name = "ANDROID_PUSH"),
        JsonSubTypes.Type(value = BlackberryPushDevice::class, name = "BLACKBERRY_PUSH"),
        JsonSubTypes.Type(value = VoiceDevice::class, name = "VOICE"))
open class Device() : Comparable<Device>, Parcelable {

    /**
     * Device-specific details such as an address; excluded from JSON
     */
    @JsonIgnore
    var deviceDetails: String? = null
        internal set

    /**
     * Enum value for JSON serialization
     */
    @get:JsonIgnore
    var deviceType: DeviceType? = null
        @JsonProperty("deviceType") internal set

    @JsonProperty
    var deviceName: String? = null

    @JsonProperty
    var deviceStatus: DeviceStatus? = null

    @JsonProperty
    var testStatus: String? = null

    /**
     * Orders devices whose names compare equal.
     */
    @JsonProperty
    private var sequence: Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(deviceType, flags)
        parcel.writeString(deviceName)
        // Writes an empty string in place of a missing status, so the reader always finds a string
        // at this position.
        parcel.writeString(deviceStatus?.name ?: "")
        parcel.writeString(testStatus)
        parcel.writeInt(sequence)
        parcel.writeString(deviceDetails)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(deviceType: DeviceType): this(){
        this.deviceType = deviceType
    }

    override fun compareTo(another: Device): Int {
        // Names decide the order only when both are non-null and differ. For example, "Home" and
        // "Work" sort by name, while equal names or any null name fall through to sequence.
        deviceName?.run { another.deviceName?.let { compareTo(it).takeIf { it != 0 }?.let { return it } } }
        // Example: sequences 2 and 5 give -3, which places this device first.
        return sequence - another.sequence
    }

    /**
     * Compares the class, the sequence and every base property, the same fields hashCode uses, so
     * subclasses can delegate the shared part of their equality here.
     */
    override fun equals(o: Any?): Boolean {

        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val device = o as Device

        if (sequence != device.sequence) return false
        return if (deviceDetails != device.deviceDetails) false
        else if (deviceName != device.deviceName) false
        else if (deviceStatus != device.deviceStatus) false
        else if (deviceType != device.deviceType) false
        else testStatus == device.testStatus

    }

    override fun hashCode(): Int {
        var result = deviceType?.hashCode() ?: 0
        result = 31 * result + (deviceName?.hashCode() ?: 0)
        result = 31 * result + (deviceStatus?.hashCode() ?: 0)
        result = 31 * result + (testStatus?.hashCode() ?: 0)
        result = 31 * result + sequence
        result = 31 * result + (deviceDetails?.hashCode() ?: 0)
        return result
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Subclasses call this before
     * reading their own added fields.
     */
    protected constructor(parcel: Parcel, deviceType: DeviceType? = null) : this(){
        this.deviceType = parcel.readParcelable<DeviceType>(DeviceType::class.java.classLoader)
        this.deviceName = parcel.readString()
        this.deviceStatus = try {
            // Unknown names, including the empty string written for a null status, raise
            // IllegalArgumentException and map to null.
            DeviceStatus.valueOf(parcel.readString()!!)
        } catch (e: IllegalArgumentException) {
            null
        }
        this.testStatus = parcel.readString()
        this.sequence = parcel.readInt()
        this.deviceDetails = parcel.readString()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Device> = object : Parcelable.Creator<Device> {
            override fun createFromParcel(parcel: Parcel): Device {
                // Builds a plain Device. Subclasses supply their own CREATOR so that their extra
                // fields are read.
                return Device(parcel)
            }

            override fun newArray(size: Int): Array<Device?> {
                return arrayOfNulls(size)
            }
        }
    }
}
