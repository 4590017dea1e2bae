/*
 * One node of a JSON value tree, holding a value, its child nodes and a default flag; unknown JSON
 * keys are ignored.
 */
package com.quabelor.xmobile.model.properties

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ChildNode(
    @JsonProperty("value") var value: String? = null,
    @JsonProperty("childNodes") var childNodes: List<ChildNode>? = null,
    @JsonProperty("default") var isDefaulted: Boolean = false
)
