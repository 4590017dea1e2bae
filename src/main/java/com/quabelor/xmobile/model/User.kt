package com.quabelor.xmobile.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A user's details as the mobile API returns them. The identifier is the user's target name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class User {
    @JsonProperty("firstName")
    var firstName: String? = null

    @JsonProperty("lastName")
    var lastName: String? = null

    @JsonProperty("identifier")
    var identifier: String? = null

    @JsonProperty("site")
    var site: XMSiteInfoWrapper? = null
}
