/*
 * Partial updates for the incident list screen, each turning the previous IncidentListState into
 * the next one through reduce. Loading and Data replace the whole state. UpdateData merges newly
 * arrived incidents ahead of the current list. Error and Navigation keep the current state through
 * copy and set a single field. An incident id to alert about is wrapped in EventState only when
 * one is present.
 */
package com.quabelor.xmobile.incidents.view.state

import com.google.common.collect.ImmutableList
import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviPartialState

sealed class IncidentListPartialState : MviPartialState<IncidentListState> {

    object Loading : IncidentListPartialState(){
        /**
         * Starts from a fresh state, so previously loaded items, errors and headers are dropped
         * while loading.
         */
        override fun reduce(previousState: IncidentListState) =
            IncidentListState(loading = true)
    }

    class Data(val allItems: List<XMIncident>,
               val filterHeader: String?,
               val newIncidentIdForAlert: String?,
               val isInitiateEnabled: Boolean) : IncidentListPartialState() {

        override fun reduce(previousState: IncidentListState)
                : IncidentListState {

            // allItems is copied into an ImmutableList so later changes to the caller's list do
            // not reach the state; fields not passed here take the constructor defaults.
            return IncidentListState(
                loading = false,
                data = ImmutableList.copyOf(allItems),
                filterHeader = filterHeader,
                isInitiateEnabled = isInitiateEnabled,
                newIncidentIdForAlert = newIncidentIdForAlert?.let { EventState(it)}
            )
        }
    }

    data class UpdateData(val createdItem: XMIncident? = null,
                          val additionalItems: List<XMIncident> = emptyList(),
                          val filterHeader: String? = null,
                          val newIncidentIdForAlert: String? = null,
                          val isInitiateEnabled: Boolean = false) : IncidentListPartialState() {

        override fun reduce(previousState: IncidentListState): IncidentListState {

            // With nothing loaded yet, additionalItems become the list exactly as given and
            // newIncidents keeps its default.
            return if (previousState.data.isEmpty()) {
                IncidentListState(
                    loading = false,
                    data = additionalItems,
                    filterHeader = filterHeader,
                    isInitiateEnabled = isInitiateEnabled,
                    newIncidentIdForAlert = newIncidentIdForAlert?.let { EventState(it)})
            } else {
                // New items go first: previous data [A, B] with additionalItems [C] gives [C, A,
                // B], and newIncidents is [C].
                val items = additionalItems.toMutableList()
                items.addAll(previousState.data)

                IncidentListState(
                    loading = false,
                    data = ImmutableList.copyOf(items),
                    newIncidents = additionalItems,
                    filterHeader = filterHeader,
                    isInitiateEnabled = isInitiateEnabled,
                    newIncidentIdForAlert = newIncidentIdForAlert?.let { EventState(it)})
            }
        }
    }

    data class Error(val error: Throwable, val failedIncident: XMIncident? = null) : IncidentListPartialState() {

        /**
         * Keeps the loaded data and every other field; the error is set and loading cleared.
         */
        override fun reduce(previousState: IncidentListState) = previousState.copy(
                loading = false,
                error = error
        )
    }

    data class Navigation(
        val navigationTarget: IncidentListNavigationTarget
    ) : IncidentListPartialState() {

        override fun reduce(previousState: IncidentListState) = previousState.copy(
            navigation = EventState(IncidentListNavigationTarget.Filter)
        )
    }
}
