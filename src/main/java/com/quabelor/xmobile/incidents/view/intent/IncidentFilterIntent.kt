/*
 * Closed set of filter-screen intents: load, status or severity selections as string lists, owner
 * choice and reset.
 */
package com.quabelor.xmobile.incidents.view.intent

import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class IncidentFilterIntent : MviIntent {

    object Load : IncidentFilterIntent()

    data class StatusFiltersSelected(val statuses: List<String>) : IncidentFilterIntent()

    data class SeverityFiltersSelected(val severities: List<String>) : IncidentFilterIntent()

    /**
     * A null owner is allowed here.
     */
    data class OwnerFilterSelected(val owner: String?) : IncidentFilterIntent()

    object Reset : IncidentFilterIntent()
}
