/*
 * Holds a conference bridge's name, type and phone numbers read from JSON, skipping unknown JSON
 * fields, and flattens it into an Android Parcel and back. writeToParcel and CREATOR must use the
 * same field order: name, a presence marker with the type's constant name, then the toll,
 * toll-free and bridge numbers.
 */
package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.ConferenceBridgeType

@JsonIgnoreProperties(ignoreUnknown = true)
data class ScenarioConferenceBridge(
    @JsonProperty val name: String?,
    @JsonProperty val type: ConferenceBridgeType?,
    @JsonProperty val tollPhoneNumber: String?,
    @JsonProperty val tollFreePhoneNumber: String?,
    @JsonProperty val bridgeNumber: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null type is written as a lone 0, and a set type as 1 followed by its enum name, so the
     * reader knows whether a string follows.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        if (type != null) {
            dest.writeInt(1)
            dest.writeString(type.name)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(tollPhoneNumber)
        dest.writeString(tollFreePhoneNumber)
        dest.writeString(bridgeNumber)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ScenarioConferenceBridge> =
            object : Parcelable.Creator<ScenarioConferenceBridge> {
                // valueOf needs the exact constant name written by writeToParcel; a name that
                // ConferenceBridgeType doesn't declare throws IllegalArgumentException.
                override fun createFromParcel(`in`: Parcel) = ScenarioConferenceBridge(
                    `in`.readString(),
                    if (`in`.readInt() != 0)
                        ConferenceBridgeType.valueOf(
                            `in`.readString()!!
                        )
                    else null,
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString()
                )

                override fun newArray(size: Int): Array<ScenarioConferenceBridge?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
