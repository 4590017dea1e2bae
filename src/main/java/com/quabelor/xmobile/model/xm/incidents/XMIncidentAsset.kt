/*
 * Describes an asset linked to an incident, read from JSON, and provides helpers that test whether
 * the conference numbers kept in its details map hold real values.
 */
package com.quabelor.xmobile.model.xm.incidents

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMIncidentAsset(
        @JsonProperty("assetSubType")
        val subType: XMIncidentAssetSubType = XMIncidentAssetSubType.CUSTOM,
        @JsonProperty("description")
        val description: String? = null,
        @JsonProperty("icon")
        val iconUrl: String? = null,
        @JsonProperty("name")
        val name: String? = null,
        @JsonProperty("link")
        val link: String? = null,
        @JsonProperty("details")
        val details: Map<String, String> = emptyMap()
) {
    companion object {
        /**
         * Placeholder text for a detail that has no real value; isProvisioned compares against it.
         */
        const val NOT_PROVISIONED = "NOT PROVISIONED"
        const val DETAILS_ID = "id"
        const val DETAILS_CHANNELNAME = "channelName"
        const val DETAILS_BRIDGEID = "bridgeId"
        const val DETAILS_CONF_TOLLFREENUMBER = "conferenceTollFreeNumber"
        const val DETAILS_CONF_TOLLNUMBER = "conferenceTollNumber"

        /**
         * Trims and ignores case, so " not provisioned " gives false, while any other text, even
         * empty, gives true.
         */
        fun isProvisioned(value: String): Boolean {
            return !NOT_PROVISIONED.equals(value.trim(), true)
        }

        /**
         * A missing toll-free key counts as not provisioned, as does the placeholder;
         * hasTollNumber applies the same rule to the toll key.
         */
        fun hasTollFreeNumber(incidentAsset: XMIncidentAsset): Boolean {
            val value = incidentAsset.details[DETAILS_CONF_TOLLFREENUMBER]
            return if (value != null) isProvisioned(value) else false
        }

        fun hasTollNumber(incidentAsset: XMIncidentAsset): Boolean {
            val value = incidentAsset.details[DETAILS_CONF_TOLLNUMBER]
            return if (value != null) isProvisioned(value) else false
        }
    }
}
