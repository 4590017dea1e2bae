/*
 * Describes an organization record that Jackson maps from JSON, ignoring unknown fields, and that
 * travels between components as a Parcelable. The six strings are written and read back in
 * declaration order. Only id is required, and the rest default to null.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMOrganization(
    @JsonProperty("id") val id: String,
    @JsonProperty("hostnamePrefix") val hostnamePrefix: String? = null,
    @JsonProperty("temporaryHostnamePrefix") val temporaryHostnamePrefix: String? = null,
    @JsonProperty("status") val status: String? = null,
    @JsonProperty("customerId") val customerId: String? = null,
    @JsonProperty("productTier") val productTier: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order must match the readString calls in Creator one for one. writeString accepts
        // null, so the optional fields need no presence flags.
        dest.writeString(id)
        dest.writeString(hostnamePrefix)
        dest.writeString(temporaryHostnamePrefix)
        dest.writeString(status)
        dest.writeString(customerId)
        dest.writeString(productTier)
    }

    class Creator : Parcelable.Creator<XMOrganization> {
        override fun createFromParcel(source: Parcel) = with(source) {
            XMOrganization(
                readString()!!,
                readString(),
                readString(),
                readString(),
                readString(),
                readString()
            )
        }
        override fun newArray(size: Int) = arrayOfNulls<XMOrganization>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMOrganization> = Creator()
    }
}
