/*
 * Holds the resolvers list read from the response's data field; other JSON fields are ignored.
 */
package com.quabelor.xmobile.ui.resource.xm

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.xm.incidents.XMIncidentResolver

@JsonIgnoreProperties(ignoreUnknown = true)
data class IncidentResolversResponse(
        @JsonProperty("data")
        val resolvers: List<XMIncidentResolver>)
