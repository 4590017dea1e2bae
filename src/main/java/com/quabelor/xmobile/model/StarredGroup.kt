package com.quabelor.xmobile.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A starred group, kept in the current account's preferences as JSON. Equality covers the name
 * and id pair.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StarredGroup(@JsonProperty("groupName") var groupName: String? = null,
                        @JsonProperty("groupId") var groupId: String? = null)
