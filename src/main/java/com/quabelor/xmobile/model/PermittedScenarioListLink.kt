/*
 * Holds a count and an href, filled by Jackson from JSON and passed between Android components as
 * a Parcelable.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PermittedScenarioListLink (
    @JsonProperty("count") val count: Int = 0,
    @JsonProperty("href") val href: String? = null
) : Parcelable {

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents() = 0

    /**
     * Writes count before href, and createFromParcel reads them in that same order, so both sides
     * must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(count)
        writeString(href)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<PermittedScenarioListLink> = object :
            Parcelable.Creator<PermittedScenarioListLink> {
            override fun createFromParcel(source: Parcel): PermittedScenarioListLink =
                PermittedScenarioListLink(source.readInt(), source.readString())
            override fun newArray(size: Int): Array<PermittedScenarioListLink?> = arrayOfNulls(size)
        }
    }
}
