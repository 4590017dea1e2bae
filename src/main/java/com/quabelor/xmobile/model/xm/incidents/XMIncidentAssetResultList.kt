/*
 * Wraps a batch of incident assets from JSON; count and total default to zero and data to an empty
 * list when absent.
 */
package com.quabelor.xmobile.model.xm.incidents

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMIncidentAssetResultList(
        @JsonProperty("count")
        val count: Int = 0,
        @JsonProperty("total")
        val total: Int = 0,
        @JsonProperty("data")
        val data:List<XMIncidentAsset> = emptyList()
)
