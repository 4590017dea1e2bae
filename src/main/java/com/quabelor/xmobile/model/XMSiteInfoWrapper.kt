package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The "site" reference embedded in a person, group or user: the site's id and name. The full site
 * is fetched by id as an [XMSite].
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class XMSiteInfoWrapper(@JsonProperty("id") var id: String? = null,
                             @JsonProperty("name") var name: String? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMSiteInfoWrapper> = object : Parcelable.Creator<XMSiteInfoWrapper> {
            // Reads id then name, the order writeToParcel writes them.
            override fun createFromParcel(parcel: Parcel) = XMSiteInfoWrapper(parcel.readString(), parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<XMSiteInfoWrapper>(size)
        }
    }
}
