/*
 * Carries one page of group membership results read by Jackson. The JSON "data" array fills
 * memberShip, and unknown fields are ignored.
 */
package com.quabelor.xmobile.model.xm.groups

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMGroupResultList(
        @JsonProperty("count")
        val count: Int,
        @JsonProperty("total")
        val total: Int,
        @JsonProperty("data")
        val memberShip: List<XMMembership>)
