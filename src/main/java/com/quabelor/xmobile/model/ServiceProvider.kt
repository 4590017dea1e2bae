/*
 * Maps a JSON object's optional id and name into a value object, skipping unknown JSON fields.
 */
package com.quabelor.xmobile.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ServiceProvider(
    @JsonProperty("id") val id: String? = null,
    @JsonProperty("name") val name: String? = null
)
