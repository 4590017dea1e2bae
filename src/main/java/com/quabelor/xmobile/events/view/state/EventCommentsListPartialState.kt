/*
 * Each variant builds a whole new EventCommentsListState in reduce from the previous state and its
 * own values. Any field a variant does not pass falls back to the state's default. So
 * scrollToBottom is true only after Loading or a Data that asks for it, and it drops back to false
 * after Refreshing or Error.
 */
package com.quabelor.xmobile.events.view.state

import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotation
import com.quabelor.xmobile.mvi.model.MviPartialState

sealed class EventCommentsListPartialState: MviPartialState<EventCommentsListState> {
    object Loading: EventCommentsListPartialState() {
        override fun reduce(previousState: EventCommentsListState): EventCommentsListState {
            return EventCommentsListState(
                    loading = true,
                    error = null,
                    data = previousState.data,
                    currentComment = previousState.currentComment,
                    sendButtonState = previousState.sendButtonState,
                    scrollToBottom = true
            )
        }
    }

    /**
     * Unlike Loading, this clears the loading flag and leaves scrollToBottom at false, so a
     * refresh does not move the list to its end.
     */
    object Refreshing: EventCommentsListPartialState() {
        override fun reduce(previousState: EventCommentsListState): EventCommentsListState {
            return EventCommentsListState(
                    loading = false,
                    error = null,
                    data = previousState.data,
                    currentComment = previousState.currentComment,
                    sendButtonState = previousState.sendButtonState
            )
        }
    }

    data class Data(val items: List<XMEventAnnotation>?,
                    val sendButtonState: SendState,
                    val currentComment: String,
                    val scrollToBottom: Boolean): EventCommentsListPartialState() {
        override fun reduce(previousState: EventCommentsListState): EventCommentsListState {
            // A null items keeps the list already shown, while an empty list replaces it. For
            // example, Data(null, ...) after five comments still shows those five.
            val list = items ?: previousState.data

            return EventCommentsListState(
                    loading = false,
                    error = null,
                    data = list,
                    currentComment = currentComment,
                    sendButtonState = sendButtonState,
                    scrollToBottom = scrollToBottom
            )
        }
    }

    data class Error(val error: Throwable, val currentComment: String?, val sendButtonState: SendState?): EventCommentsListPartialState() {
        override fun reduce(previousState: EventCommentsListState): EventCommentsListState {
            // The loading flag is carried over, not cleared, so an error during a load keeps the
            // spinner state. A null currentComment or sendButtonState keeps the earlier value, so
            // the typed draft can survive a failed send.
            return EventCommentsListState(
                    loading = previousState.isLoading(),
                    error = error,
                    data = previousState.data,
                    currentComment = currentComment ?: previousState.currentComment,
                    sendButtonState = sendButtonState ?: previousState.sendButtonState
            )
        }
    }
}
