package com.quabelor.xmobile.model.xm

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Constant names are the recipientType strings used in parcels. In JSON they are the same, except
 * that a group member's device is "DEVICE".
 */
enum class XMRecipientType {
    PERSON, @JsonProperty("DEVICE") GROUP_MEMBER_DEVICE, GROUP, DYNAMIC_TEAM, SITE
}
