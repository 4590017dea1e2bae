/*
 * Carries per-organization settings for the mobile PIN lock and temporary replacement, with
 * constructor defaults of false and 0. It parcels them as three ints in a fixed order.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMOrganizationConfig(
    @JsonProperty("mobilePINLockEnabled") val isMobilePINLockEnabled: Boolean = false,
    @JsonProperty("mobilePINLockTimeout") val mobilePINLockTimeout: Int = 0,
    @JsonProperty("requireTemporaryReplacement") val isRequireTemporaryReplacement: Boolean = false
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Booleans travel as ints, 1 for true and 0 for false. The reader treats any nonzero value
        // as true, so a stray 2 would still read as enabled.
        dest.writeInt(if (isMobilePINLockEnabled) 1 else 0)
        // The timeout is copied unchanged, and the order enabled, timeout, replacement must stay
        // the same in Creator.
        dest.writeInt(mobilePINLockTimeout)
        dest.writeInt(if (isRequireTemporaryReplacement) 1 else 0)
    }

    class Creator : Parcelable.Creator<XMOrganizationConfig> {
        override fun createFromParcel(source: Parcel) = with(source) {
            XMOrganizationConfig(
                readInt() != 0,
                readInt(),
                readInt() != 0
            )
        }
        override fun newArray(size: Int) = arrayOfNulls<XMOrganizationConfig>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMOrganizationConfig> = Creator()
    }
}
