/*
 * Describes an error body from a REST response. Every field defaults to null, so Jackson can build
 * it when any field is missing, and it ignores unknown fields.
 */
package com.quabelor.xmobile.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XRestError(
        @JsonProperty("code")
        val code: String? = null,
        @JsonProperty("reason")
        val reason: String? = null,
        @JsonProperty("message")
        val message: String? = null,
        @JsonProperty("subcode")
        val subcode: String? = null
)
