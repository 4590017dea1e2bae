/*
 * Lists the device kinds, each flagged as free or not, and lets a constant travel through an
 * Android Parcel by writing its name and restoring it by name.
 */
package com.quabelor.xmobile.model.devices

import android.os.Parcel
import android.os.Parcelable

enum class DeviceType(val isFreeDevice: Boolean) : Parcelable {

    ANDROID_PUSH(true),
    APPLE_PUSH(true),
    BES(true),
    BLACKBERRY_PUSH(true),
    BROWSER(true),
    EMAIL(true),
    FAX(true),
    GENERIC(true),
    IM(true),
    NUMERIC_PAGER(true),
    NONE(true),
    /**
     * TEXT_PHONE and VOICE are the only constants whose free flag is false.
     */
    TEXT_PHONE(false),
    TEXT_PAGER(true),
    VIRTUAL(true),
    VOICE(false),
    VOICE_IVR(true);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    class Creator : Parcelable.Creator<DeviceType> {
        override fun createFromParcel(parcel: Parcel): DeviceType {
            // Reads back the name that writeToParcel wrote; a null string fails at the non-null
            // assertion and an unknown name makes valueOf throw.
            return DeviceType.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DeviceType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceType> = Creator()
    }
}
