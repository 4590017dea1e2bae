/*
 * Models the string properties nested inside an outgoing incident event as its properties object.
 */
package com.quabelor.xmobile.model.xm.incidents

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder

/**
 * Null values are dropped and keys are written sorted by name. The JSON key for createdTime
 * contains a space, so it does not match the Kotlin name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(alphabetic = true)
data class XMIncidentEventProperties(
    @JsonProperty("status") val status: String? = null,
    @JsonProperty("summary") val summary: String? = null,
    @JsonProperty("reporter") val reporter: String? = null,
    @JsonProperty("created time") val createdTime: String? = null,
    @JsonProperty("description") val description: String? = null,
    @JsonProperty("incidentID") val incidentID: String? = null,
    @JsonProperty("severity") val severity: String? = null
)
