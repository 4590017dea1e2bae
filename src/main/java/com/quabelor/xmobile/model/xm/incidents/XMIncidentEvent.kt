/*
 * Holds an incident event read from JSON. Every field defaults to null, so a key missing from the
 * input leaves its property null. Unknown keys are skipped instead of failing the parse.
 */
package com.quabelor.xmobile.model.xm.incidents

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.xm.XMForm
import com.quabelor.xmobile.model.xm.XMPlanReference
import com.quabelor.xmobile.model.xm.XMRecipientResultList

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMIncidentEvent(
    @JsonProperty("id") val id: String? = null,
    @JsonProperty("plan") val plan: XMPlanReference? = null,
    @JsonProperty("form") val form: XMForm? = null,
    @JsonProperty("incident") val incident: String? = null,
    @JsonProperty("recipients") val recipients: XMRecipientResultList? = null
)
