package com.quabelor.xmobile.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A site as `GET sites/{siteId}` returns it. The country is the site's three-letter country code.
 * Parceled through Parceler by [XMSite$$Parcelable]. Unknown JSON fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class XMSite {

    @JsonProperty
    var id: String? = null

    @JsonProperty
    var name: String? = null

    @JsonProperty
    var country: String? = null
}
