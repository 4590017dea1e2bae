/*
 * Holds one JSON list of people, where the "data" array is bound to supervisors and unknown keys
 * are skipped.
 */
package com.quabelor.xmobile.model.xm

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMPersonResultList(
        @JsonProperty("count") val count: Int,
        @JsonProperty("total") val total: Int,
        @JsonProperty("data") val supervisors: List<XMPerson>)
