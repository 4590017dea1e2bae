/*
 * Turns incident filter intents into single-value LiveData partial states, reading and writing the
 * stored filter through the data source. Load and Reset both emit a full Data state built from the
 * owner name and the stored filter, and Reset first has the data source reset that filter. Each
 * selection intent reads the current stored filter, replaces one field by copy, saves the result,
 * and emits only the changed field.
 */
package com.quabelor.xmobile.incidents.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quabelor.xmobile.incidents.data.IncidentFilterDataSource
import com.quabelor.xmobile.incidents.view.intent.IncidentFilterIntent
import com.quabelor.xmobile.incidents.view.state.IncidentFilterPartialState
import com.quabelor.xmobile.incidents.view.state.IncidentFilterState
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviViewModel

class IncidentFilterViewModel(
        private val dataSource: IncidentFilterDataSource
) : MviViewModel() {

    override val initialState = IncidentFilterState()

    override fun mapIntent(intent: MviIntent): LiveData<IncidentFilterPartialState> {
        // The cast throws ClassCastException if any other kind of MviIntent is passed in.
        return when (val i = (intent as IncidentFilterIntent)) {
            is IncidentFilterIntent.Load -> {
                val owner = dataSource.getOwnerName()
                val filter = dataSource.getIncidentFilterState()
                MutableLiveData(IncidentFilterPartialState.Data(owner, filter.statusFilters, filter.severityFilters, filter.ownerFilter))
            }
            is IncidentFilterIntent.StatusFiltersSelected -> {
                // Reading the stored filter before copying keeps its severity and owner
                // selections; saving it means a later Load returns the new statuses.
                val filter = dataSource.getIncidentFilterState().copy(statusFilters = i.statuses)
                dataSource.saveIncidentFilter(filter)
                MutableLiveData(IncidentFilterPartialState.StatusFilters(i.statuses))
            }
            is IncidentFilterIntent.SeverityFiltersSelected -> {
                val filter = dataSource.getIncidentFilterState().copy(severityFilters = i.severities)
                dataSource.saveIncidentFilter(filter)
                MutableLiveData(IncidentFilterPartialState.SeverityFilters(i.severities))
            }
            is IncidentFilterIntent.OwnerFilterSelected -> {
                val filter = dataSource.getIncidentFilterState().copy(ownerFilter = i.owner)
                dataSource.saveIncidentFilter(filter)
                MutableLiveData(IncidentFilterPartialState.OwnerFilter(i.owner))
            }
            is IncidentFilterIntent.Reset -> {
                // The filter is reset before the owner name is read, and the whole Data state is
                // emitted so every field on screen is replaced.
                val filter = dataSource.resetAndGetIncidentFilterState()
                val owner = dataSource.getOwnerName()
                MutableLiveData(IncidentFilterPartialState.Data(owner, filter.statusFilters, filter.severityFilters, filter.ownerFilter))
            }
        }
    }
}
