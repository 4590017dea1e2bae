/*
 * Each variant builds a fresh EventListState, so data and error fall back to their defaults unless
 * the variant sets them. Loading, Data and Error carry isMyEvents over from the previous state.
 */
package com.quabelor.xmobile.events.view.state

import com.quabelor.xmobile.model.xm.XMEvent
import com.quabelor.xmobile.mvi.model.MviPartialState

sealed class EventListPartialState: MviPartialState<EventListState> {
    object Loading: EventListPartialState() {
        override fun reduce(previousState: EventListState): EventListState {
            // This drops the current list and error, so the screen holds an empty list while
            // loading.
            return EventListState(
                    loading = true,
                    isMyEvents = previousState.isMyEvents
            )
        }
    }

    data class EventsViewChanged(val isMyEvents: Boolean) : EventListPartialState() {
        override fun reduce(previousState: EventListState): EventListState {
            // Switching views also starts loading with an empty list, taking the new isMyEvents
            // flag from the event.
            return EventListState(
                    loading = true,
                    isMyEvents = isMyEvents
            )
        }
    }

    data class Data(val items: List<XMEvent>): EventListPartialState() {
        override fun reduce(previousState: EventListState): EventListState {
            return EventListState(
                    loading = false,
                    error = null,
                    data = items,
                    isMyEvents = previousState.isMyEvents
            )
        }
    }

    data class Error(val error: Throwable): EventListPartialState() {
        override fun reduce(previousState: EventListState): EventListState {
            // Loading and data fall back to their defaults, so an error leaves an empty list that
            // is not loading.
            return EventListState(
                    error = error,
                    isMyEvents = previousState.isMyEvents
            )
        }
    }
}
