/*
 * Holds one page of incidents from JSON with its count and total; missing fields default to zero
 * or an empty list.
 */
package com.quabelor.xmobile.model.xm.incidents

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMIncidentsResultList(
        @JsonProperty("count") val count: Int = 0,
        @JsonProperty("total") val total: Int = 0,
        @JsonProperty("data") val data: List<XMIncident> = emptyList()
)
