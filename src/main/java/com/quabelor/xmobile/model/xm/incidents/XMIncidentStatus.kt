/*
 * Wraps an IncidentStatus value under the JSON key name and ignores any other keys.
 */
package com.quabelor.xmobile.model.xm.incidents

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMIncidentStatus(
        @JsonProperty("name") val name: IncidentStatus
)
