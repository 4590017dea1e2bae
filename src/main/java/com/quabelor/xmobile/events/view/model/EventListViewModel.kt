/*
 * Turns event-list intents into partial-state streams. Load and Refresh emit Loading, then the
 * search result. The two switch intents store the new filter and emit EventsViewChanged before
 * reloading. The viewMyEvents flag is shared state read by every load, so a switch affects all
 * later loads and refreshes. In my-events mode the search is limited to the current user's UUID
 * from shared preferences; otherwise searchEvents receives null.
 */
package com.quabelor.xmobile.events.view.model

import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.events.view.intent.EventListIntent
import com.quabelor.xmobile.events.view.state.EventListPartialState
import com.quabelor.xmobile.events.view.state.EventListState
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import com.quabelor.xmobile.service.EventsDataSource
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import io.reactivex.Observable

class EventListViewModel(
        private val sharedPreferencesManager: XSharedPreferencesManager,
        private val dataSource: EventsDataSource) : RxMviViewModel() {

    /**
     * Starts true to match defaultState's isMyEvents, so the first load searches only the current
     * user's events.
     */
    private var viewMyEvents = true
    private val defaultState = EventListState(isMyEvents = true)

    override val initialState: MviState
        get() = defaultState

    override fun processIntent(intent: MviIntent): Observable<out MviPartialState<*>> {
        return when (intent as EventListIntent) {
            is EventListIntent.Load -> {
                executeLoadList().startWith(EventListPartialState.Loading)
            }

            is EventListIntent.SwitchToAllEvents -> {
                switchEventFilter(false)
            }

            is EventListIntent.SwitchToMyEvents -> {
                switchEventFilter(true)
            }

            EventListIntent.Refresh -> {
                executeLoadList().startWith(EventListPartialState.Loading)
            }
        }
    }

    override fun handleError(error: Throwable): MviPartialState<*> {
        return EventListPartialState.Error(error)
    }

    private fun switchEventFilter(myEvents: Boolean): Observable<EventListPartialState> {
        // Set before executeLoadList runs, so the reload already uses the new filter.
        viewMyEvents = myEvents
        return executeLoadList()
                .startWith(EventListPartialState.EventsViewChanged(viewMyEvents))
    }

    private fun executeLoadList(): Observable<EventListPartialState> {
        var searchTo: String? = null

        // In my-events mode with no stored user UUID, the load ends with a single Error and
        // searchEvents is never called.
        if (viewMyEvents) {
            searchTo = sharedPreferencesManager.getCurrentUserUuid()
                    ?: return Observable.just(EventListPartialState.Error(
                            Throwable("userUUID not set")))
        }

        return dataSource.searchEvents(searchTo)
                .map<EventListPartialState> { searchResults -> EventListPartialState.Data(searchResults.eventList ?: emptyList()) }
                .onErrorReturn { throwable ->
                    XLog.logErrorThrowable("EventListViewModel", "GET events list failed", throwable)
                    EventListPartialState.Error(throwable)
                }
    }
}
