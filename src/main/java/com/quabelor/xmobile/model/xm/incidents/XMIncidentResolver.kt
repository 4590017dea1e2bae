/*
 * Pairs the recipient who resolved an incident with an optional event reference.
 */
package com.quabelor.xmobile.model.xm.incidents

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.xm.XMEventReference
import com.quabelor.xmobile.model.xm.XMRecipientReference

/**
 * resolver is non-nullable and has no default, unlike event.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class XMIncidentResolver(
    @JsonProperty("resolver") val resolver: XMRecipientReference,
    @JsonProperty("event") val event: XMEventReference?
)
