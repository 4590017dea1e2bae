/*
 * Defines the fixed set of user actions the incident overview screen sends into its MVI pipeline;
 * being sealed, a when over these intents can be exhaustive.
 */
package com.quabelor.xmobile.incidents.view.intent

import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.model.xm.incidents.XMIncidentSeverity
import com.quabelor.xmobile.model.xm.incidents.XMIncidentStatus
import com.quabelor.xmobile.mvi.intent.MviIntent

/** Part of the Incident Overview MVI (Model-View-Intent) GUI component's architecture. */
sealed class IncidentOverviewIntent : MviIntent {
    data class Load(val showLoading: Boolean = true) : IncidentOverviewIntent()
    /**
     * Every field defaults to null or false, so a caller sets only the values it supplies.
     */
    data class Update(
        val summary: String? = null,
        val description: String? = null,
        val status: XMIncidentStatus? = null,
        val severity: XMIncidentSeverity? = null,
        val exit: Boolean = false
    ) :
            IncidentOverviewIntent()

    object Retry : IncidentOverviewIntent()
    data class AddResolvers(val newResolvers: List<QuabeLorRecipient>) : IncidentOverviewIntent()
}
