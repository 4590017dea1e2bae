/*
 * Immutable snapshot of the incident filter screen: the owner name plus the selected status,
 * severity and owner filters.
 */
package com.quabelor.xmobile.incidents.view.state

import com.quabelor.xmobile.mvi.model.MviState

data class IncidentFilterState constructor(
    val ownerName: String? = null,
    val statusFilters: List<String> = emptyList(),
    val severityFilters: List<String> = emptyList(),
    val ownerFilter: String? = null
    ) : MviState
