/*
 * Defines the base device model, which Jackson deserializes polymorphically and Android passes
 * between components as a Parcelable. Jackson reads the "deviceType" property to pick a subclass
 * from the registered names and falls back to this class for unregistered names. Because the
 * property is kept visible, deviceType is also filled in. For parceling, writeToParcel writes the
 * fields in a fixed order and the Parcel constructor reads them back in that same order;
 * subclasses such as VoiceXMDevice call super first and then append their own fields. Companion
 * helpers build display labels, detect masked privileged details, and create an empty device of
 * the right subclass for a type.
 */
package com.quabelor.xmobile.model.devices.xmdevices

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.quabelor.xmobile.R
import com.quabelor.xmobile.model.XmProvider
import com.quabelor.xmobile.model.devices.DeviceStatus
import com.quabelor.xmobile.model.devices.DeviceType
import com.quabelor.xmobile.model.devices.XOwner
import com.quabelor.xmobile.model.xm.QuabeLorRecipient

import org.parceler.Parcels

/**
 * Represents the parent class for every type of quabeLor device.
 * Device objects vary in their properties, so each type has its own subclass; Jackson picks the
 * subclass from the "deviceType" property when constructing the POJOs, and falls back to this class
 * for unknown types.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "deviceType",
        visible = true,
        defaultImpl = XMDevice::class)
/**
 * These names must match the deviceType values in the JSON. A new device type should be registered
 * both here and in newInstance so that deserialization and manual creation produce the same
 * subclass.
 */
@JsonSubTypes(
        JsonSubTypes.Type(value = ApplePushXMDevice::class, name = "APPLE_PUSH"),
        JsonSubTypes.Type(value = VoiceXMDevice::class, name = "VOICE"),
        JsonSubTypes.Type(value = EmailXMDevice::class, name = "EMAIL"),
        JsonSubTypes.Type(value = TextPhoneXMDevice::class, name = "TEXT_PHONE"),
        JsonSubTypes.Type(value = TextPagerXMDevice::class, name = "TEXT_PAGER"),
        JsonSubTypes.Type(value = FaxXMDevice::class, name = "FAX"),
        JsonSubTypes.Type(value = NumericPagerXMDevice::class, name = "NUMERIC_PAGER"),
        JsonSubTypes.Type(value = AndroidPushXMDevice::class, name = "ANDROID_PUSH"),
        JsonSubTypes.Type(value = BlackberryPushXMDevice::class, name = "BLACKBERRY_PUSH"),
        JsonSubTypes.Type(value = GenericXMDevice::class, name = "GENERIC"),
        JsonSubTypes.Type(value = VoiceIvrXMDevice::class, name = "VOICE_IVR")
)
open class XMDevice() : QuabeLorRecipient {

    /**
     * Nullable, so an absent JSON field stays null; both companion helpers treat only true as
     * privileged.
     */
    @JsonProperty("privileged")
    var privileged: Boolean? = null

    /**
     * Serialization takes timeframes from postTimeFrames and returns null when that list is empty,
     * so JsonInclude NON_NULL drops the key; timeframesWrapper is not read here.
     */
    @JsonProperty("timeframes")
    fun getTimeframes() : List<TimeFrame>? {
        return if (postTimeFrames.isEmpty()) null else postTimeFrames
    }

    var postTimeFrames : List<TimeFrame> = emptyList()

    /**
     * Incoming "timeframes" lands here and is stored in timeframesWrapper, leaving postTimeFrames
     * untouched, so the inbound and outbound forms are held in separate fields.
     */
    @JsonProperty("timeframes")
    fun setTimeframes(timeframes: TimeFrameWrapper) {
        timeframesWrapper = timeframes
    }

    @JsonProperty
    var id: String? = null
    @JsonProperty
    var targetName: String? = null
    @JsonProperty
    var name: String? = null
    @JsonProperty
    var deviceType: DeviceType? = null
    @JsonProperty
    var description : String? = null
    @JsonProperty("status")
    var status: DeviceStatus? = null
    @JsonProperty
    var testStatus: String? = null
    @JsonProperty("externallyOwned")
    var isExternallyOwned: Boolean? = null
    @JsonProperty("defaultDevice")
    var isDefaultDevice: Boolean? = null
    @JsonProperty
    var priorityThreshold: String? = null
    @JsonProperty
    var sequence: Int? = null
    @JsonProperty
    var delay: Int? = null
    @JsonProperty("owner")
    var owner: XOwner? = null
    @JsonProperty
    var recipientType: String? = null
    @JsonProperty
    var provider: XmProvider? = null
    @JsonIgnore
    var timeframesWrapper: TimeFrameWrapper? = null
    @JsonProperty
    var locked: Array<String>? = null

    /**
     * Reads must follow writeToParcel's order exactly; adding or moving a field on only one side
     * shifts every later read.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        targetName = parcel.readString()
        deviceType = parcel.readParcelable(DeviceType::class.java.classLoader)
        description = parcel.readString()
        // A null status is written as an empty string, so valueOf("") throws
        // IllegalArgumentException, which is caught and leaves status null; an unrecognised name
        // ends the same way.
        try {
            status = DeviceStatus.valueOf(parcel.readString()!!)
        } catch (ex: IllegalArgumentException) {}
        testStatus = parcel.readString()
        // Each flag travels as one byte, and writeToParcel writes 0 for both false and null, so a
        // null flag comes back as false.
        isExternallyOwned = parcel.readByte() == 1.toByte()
        isDefaultDevice = parcel.readByte() == 1.toByte()
        priorityThreshold = parcel.readString()
        // readValue pairs with writeValue, which records a type tag, so a null sequence or delay
        // comes back null, unlike the flags above.
        sequence = parcel.readValue(Int::class.java.classLoader) as Int?
        delay = parcel.readValue(Int::class.java.classLoader) as Int?
        owner = parcel.readParcelable(XOwner::class.java.classLoader)
        recipientType = parcel.readString()
        provider = parcel.readParcelable(XmProvider::class.java.classLoader)
        timeframesWrapper = Parcels.unwrap(parcel.readParcelable(TimeFrameWrapper::class.java.classLoader))
        locked = parcel.createStringArray()
    }

    /**
     * Subclasses override this to return their contact detail; the base returns description, and
     * isObscuredPrivilegedDevice checks whichever version applies.
     */
    @JsonIgnore
    open fun getDeviceDetails() : String? {
        return this.description
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        parcel.writeString(this.name)
        parcel.writeString(this.targetName)
        parcel.writeParcelable(deviceType, flags)
        parcel.writeString(this.description)
        parcel.writeString(status?.name ?: "")
        parcel.writeString(this.testStatus)
        if (this.isExternallyOwned == true)
            parcel.writeByte(1)
        else
            parcel.writeByte(0)
        if (this.isDefaultDevice == true)
            parcel.writeByte(1)
        else
            parcel.writeByte(0)
        parcel.writeString(this.priorityThreshold)
        parcel.writeValue(this.sequence)
        parcel.writeValue(this.delay)
        parcel.writeParcelable(this.owner, flags)
        parcel.writeString(this.recipientType)
        parcel.writeParcelable(this.provider, flags)
        // Parcels.wrap turns the Parceler-handled wrapper into a Parcelable so it can go through
        // writeParcelable; the Parcel constructor unwraps it again.
        parcel.writeParcelable(Parcels.wrap(this.timeframesWrapper), flags)
        parcel.writeStringArray(this.locked)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This CREATOR rebuilds only the base class; each subclass declares its own so that its extra
     * fields are read back.
     */
    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<XMDevice> {
            override fun createFromParcel(parcel: Parcel): XMDevice {
                return XMDevice(parcel)
            }

            override fun newArray(size: Int): Array<XMDevice?> {
                return arrayOfNulls(size)
            }
        }

        // Regex pattern used for checking obscured details in device definitions (e.g. phone
        // number or email)
        private val privilegedDeviceDetailsRegex = "\\*+".toRegex()

        /**
         * FIELD_ACTIVE maps to "status", not to a field named active.
         */
        const val FIELD_ACTIVE = "status"
        const val FIELD_PRIORITY_THRESHOLD = "priorityThreshold"
        const val FIELD_DEFAULT_DEVICE = "defaultDevice"
        const val FIELD_PHONE_NUMBER = "phoneNumber"
        const val FIELD_EMAIL_ADDRESS = "emailAddress"
        const val FIELD_COUNTRY = "country"
        const val FIELD_DELAY = "delay"
        const val FIELD_EXTENSION = "extension"
        const val FIELD_PIN = "pin"
        const val FIELD_PROVIDER = "provider"

        /**
         * Builds the label in stages: displayName if given, otherwise the device name or an empty
         * string, then the privileged indicator, then an inactive suffix.
         */
        fun generateAnnotatedDeviceName(device: XMDevice,
                                        isFreeTier: Boolean,
                                        context: Context,
                                        displayName: String? = null
        ) : SpannableString {
            var deviceName =
                    if (displayName != null)
                        SpannableString(displayName)
                    else
                        SpannableString(device.name ?: "")

            if (device.privileged == true) {
                deviceName = SpannableString(deviceName.toString() + " " + context.getString(R.string.privileged_device_text_indicator))
            }
            // Because && binds tighter than ||, this means (isFreeTier && free device) ||
            // !isFreeTier. On a paid tier every device qualifies; on the free tier only free
            // device types do, so a non-free device there never gets the inactive suffix.
            if (isFreeTier && device.deviceType?.isFreeDevice == true || !isFreeTier) {
                // A null status counts as active and adds nothing.
                if (device.status != null && !device.status!!.isActive) {
                    val inactiveText = context.getString(R.string.device_name_inactive)
                    deviceName = SpannableString("$deviceName $inactiveText")
                    // The span starts at length minus inactiveText.length, so only the appended
                    // suffix is red; a 13-character result with an 8-character suffix colours
                    // indices 5 to 13.
                    deviceName.setSpan(ForegroundColorSpan(context.getResources().getColor(R.color.xRed)), deviceName.length - inactiveText.length, deviceName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }
            return deviceName
        }

        /**
         * matches requires the whole detail string to be asterisks: "****" gives true, while
         * "12**" or an empty string gives false, and a null detail is false through the == true
         * check.
         */
        fun isObscuredPrivilegedDevice(device: XMDevice) : Boolean {
            return device.privileged == true &&
                    device.getDeviceDetails()?.matches(privilegedDeviceDetailsRegex) == true
        }

        /**
         * Any value without a case, including null, yields a plain XMDevice. deviceType is
         * assigned afterwards because the no-argument constructors leave it null.
         */
        fun newInstance(deviceType: DeviceType?): XMDevice {
            val device: XMDevice = when (deviceType){
                DeviceType.ANDROID_PUSH -> AndroidPushXMDevice()
                DeviceType.APPLE_PUSH -> ApplePushXMDevice()
                DeviceType.BLACKBERRY_PUSH -> BlackberryPushXMDevice()
                DeviceType.NUMERIC_PAGER -> NumericPagerXMDevice()
                DeviceType.EMAIL -> EmailXMDevice()
                DeviceType.FAX -> FaxXMDevice()
                DeviceType.GENERIC -> GenericXMDevice()
                DeviceType.TEXT_PHONE -> TextPhoneXMDevice()
                DeviceType.TEXT_PAGER -> TextPagerXMDevice()
                DeviceType.VOICE -> VoiceXMDevice()
                DeviceType.VOICE_IVR -> VoiceIvrXMDevice()
                else -> XMDevice()
            }
            device.deviceType = deviceType
            return device
        }
    }
}
