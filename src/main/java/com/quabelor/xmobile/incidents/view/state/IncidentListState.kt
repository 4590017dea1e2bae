package com.quabelor.xmobile.incidents.view.state

import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState

/**
 * State of the incident list.
 */
data class IncidentListState(
    override val loading: Boolean = false,
    override val error: Throwable? = null,
    override val data: List<XMIncident> = emptyList(),
    val newIncidents: List<XMIncident> = emptyList(),
    val filterHeader: String? = null,
    /**
     * Navigation target events
     */
    val navigation: EventState<IncidentListNavigationTarget>? = null,
    val isInitiateEnabled: Boolean = false,
    /**
     * Null when there is no incident id to alert on; the id is wrapped in EventState, like
     * navigation.
     */
    val newIncidentIdForAlert: EventState<String>? = null
) : SimpleMviListState<XMIncident>(loading, error, data)
