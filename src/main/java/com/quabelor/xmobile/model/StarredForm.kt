package com.quabelor.xmobile.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A starred form, stored as JSON in the account's preferences and listed on the Favorites tab.
 * Unknown JSON fields are ignored. Every field defaults to null; an entry with only a name is a
 * list header. Equality covers all five fields, so an entry read back from the preferences
 * matches the stored one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StarredForm(@JsonProperty("name") override var name: String? = null,
                       @JsonProperty("description") override var description: String? = null,
                       @JsonProperty("communicationPlanName") override var communicationPlanName: String? = null,
                       @JsonProperty("planId") var planId: String? = null,
                       @JsonProperty("id") override var id: String? = null) : StarrableItem
