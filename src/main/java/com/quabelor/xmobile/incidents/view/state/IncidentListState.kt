package com.quabelor.xmobile.incidents.view.state

import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState

/**
 * State of the incident list.
 */
data class IncidentListState(
    private val loading: Boolean = false,
    private val error: Throwable? = null,
    override val data: List<XMIncident> = emptyList(),
    private val newIncidents: List<XMIncident> = emptyList(),
    private val filterHeader: String? = null,
    private val navigation: EventState<IncidentListNavigationTarget>? = null,
    private val isInitiateEnabled: Boolean = false,
    private val newIncidentIdForAlert: EventState<String>? = null
) : SimpleMviListState<XMIncident>(loading, error, data) {

    /**
     * The superclass also receives loading, error and data through its constructor; these
     * overrides return this class's own values.
     */
    override fun isLoading(): Boolean = loading

    override fun getError(): Throwable? = error

    fun getFilterHeader(): String? = filterHeader

    /**
     * Navigation target events
     */
    fun getNavigation(): EventState<IncidentListNavigationTarget>? = navigation

    /**
     * Null when there is no incident id to alert on; the id is wrapped in EventState, like
     * navigation.
     */
    fun getNewIncidentIdForAlert(): EventState<String>? = newIncidentIdForAlert

    fun isInitiateEnabled(): Boolean = isInitiateEnabled

}
