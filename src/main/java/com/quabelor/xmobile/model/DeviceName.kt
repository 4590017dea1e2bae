/*
 * Jackson-mapped device name entry holding its type, name, description and domain list, with
 * unknown JSON fields ignored. As a data class it compares by all four.
 */
package com.quabelor.xmobile.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.devices.DeviceType

@JsonIgnoreProperties(ignoreUnknown = true)
data class DeviceName(

    @JsonProperty
    var deviceType: DeviceType? = null,

    @JsonProperty
    var name: String? = null,

    @JsonProperty
    var description: String? = null,

    @JsonProperty
    var domains: List<String> = emptyList()

)
