package com.quabelor.xmobile.model

/**
 * A starred form or scenario as listed on the Favorites tab.
 */
interface StarrableItem {
    var name: String?
    var description: String?
    var communicationPlanName: String?
    var id: String?
}
