/*
 * Body for creating an incident. Every field defaults to null, and null fields are left out of the
 * JSON, so only the values set are sent. Unknown fields are ignored when reading.
 */
package com.quabelor.xmobile.ui.resource.xm

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class PostIncidentRequest(
        @JsonProperty("id")
        val id: String? = null,

        @JsonProperty("summary")
        val summary: String? = null,

        @JsonProperty("description")
        val description: String? = null,

        @JsonProperty("severity")
        val severity: String? = null,

        @JsonProperty("status")
        val status: String? = null)
