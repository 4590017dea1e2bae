/*
 * Immutable state of the event list screen; the isMyEvents flag is kept across reductions and
 * loading is read only through isLoading.
 */
package com.quabelor.xmobile.events.view.state

import com.quabelor.xmobile.model.xm.XMEvent
import com.quabelor.xmobile.mvi.model.MviListState

data class EventListState(
        private val loading: Boolean = false,
        override val error: Throwable? = null,
        override val data: List<XMEvent> = emptyList(),
        val isMyEvents: Boolean = false): MviListState<XMEvent> {
    override fun isLoading(): Boolean = loading
}
