package com.quabelor.xmobile.model.xm

/**
 * Constant names are the recipientType strings used in JSON and parcels.
 */
enum class XMRecipientType {
    PERSON, DEVICE, GROUP, DYNAMIC_TEAM, SITE
}
