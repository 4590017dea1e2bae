/*
 * Builds the incident list screen's partial states from Rx streams: each load combines whether
 * initiating an incident is enabled with a list of incidents, unfiltered or filtered by the stored
 * filter. Load and Reload both go through loadIncidentList, while Filter only emits a navigation
 * state. Two mutable fields carry state between loads: isInitiateIncidentEnabled caches the form
 * lookup result once it has been emitted, and newestIncidentId, assigned from outside, is cleared
 * once a matching new incident is found.
 */
package com.quabelor.xmobile.incidents.view.model

import com.quabelor.xmobile.feature.send.view.SortOptions
import com.quabelor.xmobile.feature.send.view.data.SendDataSource
import com.quabelor.xmobile.feature.send.view.data.TriggerType
import com.quabelor.xmobile.incidents.data.IncidentFilterDataSource
import com.quabelor.xmobile.incidents.data.IncidentsDataSource
import com.quabelor.xmobile.incidents.view.intent.IncidentListIntent
import com.quabelor.xmobile.incidents.view.state.IncidentListNavigationTarget
import com.quabelor.xmobile.incidents.view.state.IncidentListPartialState
import com.quabelor.xmobile.incidents.view.state.IncidentListPartialState.Data
import com.quabelor.xmobile.incidents.view.state.IncidentListPartialState.Error
import com.quabelor.xmobile.incidents.view.state.IncidentListPartialState.Loading
import com.quabelor.xmobile.incidents.view.state.IncidentListPartialState.Navigation
import com.quabelor.xmobile.incidents.view.state.IncidentListPartialState.UpdateData
import com.quabelor.xmobile.incidents.view.state.IncidentListState
import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.model.xm.incidents.XMIncidentsResultList
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class IncidentListViewModel(
        private val incidentsDataSource: IncidentsDataSource,
        private val sendDataSource: SendDataSource,
        private val incidentFilterDataSource: IncidentFilterDataSource,
        private val sharedPreferencesManager: XSharedPreferencesManager)
    : RxMviViewModel() {

        override val initialState = IncidentListState()

        /**
         * Threshold compared against each incident's created?.time; while it is non-null, every
         * loaded list is searched for a newer incident owned by the current account.
         */
        var newestIncidentId: Long? = null

        /**
         * Null until the first combined emission; after that observeInitiateIncidentEnabled emits
         * this value without fetching forms again.
         */
        var isInitiateIncidentEnabled: Boolean? = null

        companion object {
            // Id of the newest incident created after [createdAfter] that is owned by the current user, if any.
            fun findNewlyCreatedIncidentIdAfter(model : IncidentListViewModel, list: List<XMIncident>, createdAfter: Long) : String? {
                // Throws when no current account is stored, so a non-null threshold needs a
                // signed-in account.
                val userUUID = model.sharedPreferencesManager.getCurrentAccount()?.userUUID
                        ?: error(IllegalStateException("No Current account"))
                // Incidents without a created time are dropped. Example: createdAfter 100, A(150,
                // other owner), B(120, current user), C(90, current user) sorts to A, B and
                // returns B's id.
                return list.filter { i -> i.created?.time?.let { c -> c > createdAfter } == true }.sortedByDescending { i -> i.created?.time }.firstOrNull { i -> i.owner?.id == userUUID }?.id
            }
        }

    private fun observeInitiateIncidentEnabled() : Observable<Boolean> {
        // With no cached value, this fetches flow forms sorted by user-defined order and emits
        // true if any form's plan type equals "RESERVED".
        return isInitiateIncidentEnabled?.let{ Observable.just(it) } ?: sendDataSource.getForms(sortOptions = SortOptions.SortByUserDefined, useFlowDesigner = true, triggerType = TriggerType.FLOW).map {
            it.forms.any { f -> f.plan?.planType == "RESERVED"
        }}
    }

    private fun loadIncidentList(afterDateTime: String? = null): Observable<IncidentListPartialState> {
            val filter = incidentFilterDataSource.getIncidentFilterState()
            // An empty selection joins to "", which takeIf turns into null.
            val statuses = filter.statusFilters.joinToString(",").takeIf { it.isNotBlank() }
            val severities = filter.severityFilters.joinToString(",").takeIf { it.isNotBlank() }
            val myIncidentsOnly = filter.ownerFilter == "ME"
            // A null description selects the unfiltered page request. Any other description
            // selects the filtered request and is carried into Data as its header.
            val filterHeader = incidentFilterDataSource.getFilterDescription(filter)

            val observable = if (filterHeader == null) {
                Observable.combineLatest(
                        observeInitiateIncidentEnabled(),
                        incidentsDataSource.getIncidentsPage(afterDateTime, 1000),
                        BiFunction<Boolean, XMIncidentsResultList, IncidentListPartialState> {incidentEnabled, t2 ->
                            val list = t2
                            // Snapshot of the threshold for this emission.
                            val n = newestIncidentId
                            val newestId = n?.let{newest ->  findNewlyCreatedIncidentIdAfter(this, list.data, newest)}
                            // The threshold is cleared only when a match is found, so later loads
                            // keep searching until the new incident appears.
                            if(newestId != null){
                                newestIncidentId = null
                            }
                            isInitiateIncidentEnabled = incidentEnabled
                            // Unfiltered results are emitted as UpdateData, and filtered results
                            // as Data with the header.
                            UpdateData(additionalItems = list.data, newIncidentIdForAlert = newestId, isInitiateEnabled = incidentEnabled)
                        }
                )
            } else {
                Observable.combineLatest(
                        observeInitiateIncidentEnabled(),
                        incidentsDataSource.getFilteredIncidents(limit = 1000, severity = severities, status = statuses, ownedOnly = myIncidentsOnly),
                        BiFunction<Boolean, XMIncidentsResultList, IncidentListPartialState> { incidentEnabled, t2 ->
                            val list = t2
                            val n = newestIncidentId
                            val newestId = n?.let{newest -> findNewlyCreatedIncidentIdAfter(this, list.data, newest)}
                            if(newestId != null){
                                newestIncidentId = null
                            }
                            isInitiateIncidentEnabled = incidentEnabled
                            Data(list.data, filterHeader, newestId, incidentEnabled)
                        }
                )
            }

            // An error from either stream becomes an Error state, and the stream then completes.
            val withErrorHandling = observable.onErrorReturn { Error(it) }
            // Only a load without afterDateTime emits Loading before its results.
            return if (afterDateTime == null) {
                withErrorHandling.startWith(Loading)
            } else {
                withErrorHandling
            }
        }

        override fun processIntent(intent: MviIntent): Observable<out MviPartialState<*>> {
            // The cast throws ClassCastException for any intent that is not an IncidentListIntent.
            return when (val i = (intent as IncidentListIntent)) {
                is IncidentListIntent.Load -> loadIncidentList()
                is IncidentListIntent.Filter -> Observable.just(Navigation(IncidentListNavigationTarget.Filter))
                is IncidentListIntent.Reload -> loadIncidentList(i.afterDateTime)
            }
        }

    /**
     * Errors reported through handleError are wrapped in the same Error state that loads produce.
     */
    override fun handleError(error: Throwable): MviPartialState<*> = Error(error)
}
