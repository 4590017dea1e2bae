/*
 * Holds a device owner's id, first name and last name as nullable fields that default to null.
 * Jackson fills it from JSON, ignoring unknown properties, and @Parcelize generates its Parcel
 * support.
 */
package com.quabelor.xmobile.model.devices

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

@JsonIgnoreProperties(ignoreUnknown = true)
@Parcelize
data class XOwner(
        @JsonProperty
        var id: String? = null,
        @JsonProperty
        var firstName: String? = null,
        @JsonProperty
        var lastName: String? = null
) : Parcelable {
    /**
     * Builds an owner known only by id, leaving both names null.
     */
    constructor(id: String?) : this(id, null, null)
}
