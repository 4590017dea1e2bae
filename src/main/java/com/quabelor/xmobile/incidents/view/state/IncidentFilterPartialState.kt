/*
 * Partial updates to the incident filter screen state: each subtype's reduce takes the previous
 * IncidentFilterState and returns the next one. Data rebuilds the whole state from its own fields.
 * StatusFilters, SeverityFilters and OwnerFilter each replace one field through copy and keep the
 * rest.
 */
package com.quabelor.xmobile.incidents.view.state

import com.quabelor.xmobile.mvi.model.MviPartialState

sealed class IncidentFilterPartialState: MviPartialState<IncidentFilterState> {

    data class Data(
            val ownerName: String? = null,
            val statusFilters: List<String> = emptyList(),
            val severityFilters: List<String> = emptyList(),
            val ownerFilter: String? = null) : IncidentFilterPartialState() {

        /**
         * Ignores previousState entirely, so any field left at its default resets to null or an
         * empty list.
         */
        override fun reduce(previousState: IncidentFilterState) = IncidentFilterState(
                ownerName = ownerName,
                statusFilters = statusFilters,
                severityFilters = severityFilters,
                ownerFilter = ownerFilter
        )
    }

    data class StatusFilters(val statusFilters: List<String> = emptyList()
    ) : IncidentFilterPartialState() {

        /**
         * An empty list here clears the status filters, while severity and owner filters stay as
         * they were.
         */
        override fun reduce(previousState: IncidentFilterState) = previousState.copy(
                statusFilters = statusFilters
        )
    }

    data class SeverityFilters(val severityFilters: List<String> = emptyList()
    ) : IncidentFilterPartialState() {

        override fun reduce(previousState: IncidentFilterState) = previousState.copy(
                severityFilters = severityFilters
        )
    }

    data class OwnerFilter(val ownerFilter: String? = null
    ) : IncidentFilterPartialState() {

        override fun reduce(previousState: IncidentFilterState) = previousState.copy(
                ownerFilter = ownerFilter
        )
    }

}
