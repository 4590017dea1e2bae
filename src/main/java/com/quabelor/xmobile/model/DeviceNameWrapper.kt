/*
 * Jackson holder that unwraps the top-level "data" array into DeviceName entries.
 */
package com.quabelor.xmobile.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class DeviceNameWrapper {

    @JsonProperty("data")
    var deviceNames: List<DeviceName>? = null
}
