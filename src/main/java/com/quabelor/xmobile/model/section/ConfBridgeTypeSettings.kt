/*
 * Bridge kinds; ConfBridgeSection parcels each by name and restores it through valueOf.
 */
package com.quabelor.xmobile.model.section

enum class ConfBridgeTypeSettings {
    EXTERNAL_BRIDGES_ONLY, QUABELOR_BRIDGES_ONLY, QUABELOR_AND_EXTERNAL_BRIDGES
}
