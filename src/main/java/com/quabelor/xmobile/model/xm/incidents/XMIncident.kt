/*
 * Holds one incident as read from JSON by Jackson: its identifiers, summary and description,
 * severity and status, owner and reporter references, and the created, resolved and impact start
 * and end times.
 */
package com.quabelor.xmobile.model.xm.incidents

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.xm.XMPersonReference
import java.util.Date

/**
 * Unknown JSON keys are skipped rather than failing the read; keys such as createdAt and
 * impactEndAt map onto shorter property names, and id and summary default to empty text, severity
 * to DEFAULT.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class XMIncident(
        @JsonProperty("id")
        val id: String = "",
        @JsonProperty("incidentIdentifier")
        val incidentIdentifier: String? = null,
        @JsonProperty("summary")
        val summary: String = "",
        @JsonProperty("description")
        val description: String? = null,
        @JsonProperty("severity")
        val severity: XMIncidentSeverity = XMIncidentSeverity.DEFAULT,
        @JsonProperty("status")
        val status: XMIncidentStatus? = null,
        @JsonProperty("owner")
        val owner: XMPersonReference? = null,
        @JsonProperty("reporter")
        val reporter: XMPersonReference? = null,
        @JsonProperty("createdAt")
        val created: Date? = null,
        @JsonProperty("resolvedAt")
        val resolved: Date? = null,
        @JsonProperty("impactStartAt")
        val impactStart: Date? = null,
        @JsonProperty("impactEndAt")
        val impactEnd: Date? = null
)
