/*
 * Data is the only reducer for the suppressed event details screen. It replaces the whole state
 * with the received date, integration name and string-keyed pairs.
 */
package com.quabelor.xmobile.events.view.state

import com.quabelor.xmobile.mvi.model.MviPartialState
import java.util.Date

sealed class SuppressedEventDetailsPartialState : MviPartialState<SuppressedEventDetailsState> {
    data class Data(
            val date: Date,
            val integrationName: String?,
            val items: List<Pair<String, Any?>>
    ): SuppressedEventDetailsPartialState() {
        override fun reduce(previousState: SuppressedEventDetailsState): SuppressedEventDetailsState {
            // The previous state is ignored and error stays null, so nothing from earlier
            // survives.
            return SuppressedEventDetailsState(
                    loading = false,
                    data = items,
                    date = date,
                    integrationName = integrationName
            )
        }
    }
}
