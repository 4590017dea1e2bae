/*
 * Builds an outgoing incident event. It carries an event property object together with a plan, a
 * form, an incident and a list of recipients.
 */
package com.quabelor.xmobile.model.xm.incidents

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.quabelor.xmobile.model.xm.XMForm
import com.quabelor.xmobile.model.xm.XMPlanReference
import com.quabelor.xmobile.model.xm.QuabeLorRecipient

/**
 * NON_NULL leaves unset fields out of the output, so only the arguments passed appear as keys.
 * Alphabetic ordering writes the keys sorted by name, not in the order they are declared.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(alphabetic = true)
data class XMIncidentEventPost(
    @JsonProperty("properties") val properties: XMIncidentEventProperties? = null,
    @JsonProperty("plan") val plan: XMPlanReference? = null,
    @JsonProperty("form") val form: XMForm? = null,
    @JsonProperty("incident") val incident: String? = null,
    @JsonProperty("recipients") val recipients: List<QuabeLorRecipient>? = null
)
