/*
 * Maps JSON with a count and a provider list; a missing count gives 0, missing data gives null,
 * and unknown fields are ignored.
 */
package com.quabelor.xmobile.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ServiceProvidersWrapper(
    @JsonProperty val count: Int = 0,
    @JsonProperty val data: List<ServiceProvider>? = null
)
