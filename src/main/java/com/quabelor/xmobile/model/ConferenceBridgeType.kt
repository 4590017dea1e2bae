/*
 * Lists bridge kinds, each with a string resource for its label. Declaration order drives sorting,
 * and names are written into parcels.
 */
package com.quabelor.xmobile.model

import com.quabelor.xmobile.R

enum class ConferenceBridgeType(val label: Int) {
    QUABELOR_BRIDGE(R.string.xm_hosted_bridges_label),
    EXTERNAL_BRIDGE(R.string.external_bridges_label),
    QUABELOR(R.string.xm_hosted_bridges_label),
    EXTERNAL(R.string.external_bridges_label),
    BRIDGE(R.string.create_new_quabelor_bridge)
}
