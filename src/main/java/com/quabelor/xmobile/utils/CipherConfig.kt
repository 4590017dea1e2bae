/*
 * Describes how a string is encrypted: the transformation, the IV and key as text, and whether a
 * keystore key and Base64 ciphertext are used. Jackson fills it from JSON and skips unknown
 * fields.
 */
package com.quabelor.xmobile.utils

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class CipherConfig(

        @JsonProperty("algorithmModePadding")
        val algorithmModePadding: String? = null,

        @JsonProperty("initializationVector")
        val initializationVector: String? = null,

        @JsonProperty("secretKey")
        var secretKey: String? = null,

        @JsonProperty("useBase64", defaultValue = "false")
        val useBase64: Boolean = false
)
