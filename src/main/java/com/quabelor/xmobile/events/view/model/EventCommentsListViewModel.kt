/*
 * Turns comment-screen intents into streams of partial states. Loading and refreshing fetch the
 * event's annotation results. Editing only recomputes whether sending is allowed. Posting sends
 * the trimmed text and appends the returned comment to the list already shown. Each stream first
 * emits an immediate state (Loading, Refreshing or an InProgress Data), then the network result.
 * Stream failures become Error partial states. setEventId must be called before any load, refresh
 * or post, because those paths call checkNotNull on eventId and throw IllegalStateException while
 * it is null.
 */
package com.quabelor.xmobile.events.view.model

import com.google.common.collect.ImmutableList
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.events.view.intent.EventCommentsListIntent
import com.quabelor.xmobile.events.view.state.EventCommentsListPartialState
import com.quabelor.xmobile.events.view.state.EventCommentsListState
import com.quabelor.xmobile.events.view.state.SendState
import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotationResultList
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import com.quabelor.xmobile.service.EventsDataSource
import io.reactivex.Observable

class EventCommentsListViewModel(private val dataSource: EventsDataSource) : RxMviViewModel() {
    /**
     * Stays null until setEventId is called, so load, refresh and post fail until then.
     */
    private var eventId: String? = null
    /**
     * Inclusive upper bound on the trimmed comment length: 1000 characters still enables sending,
     * 1001 disables it.
     */
    private val maxCommentLength = 1000

    override val initialState: MviState
        get() = EventCommentsListState(loading = true)

    override fun processIntent(intent: MviIntent): Observable<out MviPartialState<*>> {
        return when (val commentsIntent = intent as EventCommentsListIntent) {
            is EventCommentsListIntent.Load -> {
                // Load reuses the draft comment held in the current state, so the send state
                // survives a reload; the evaluator always returns true, so the fourth Data
                // argument is always true for a load.
                val state = state.value as EventCommentsListState?
                createLoadingFlowable(EventCommentsListPartialState.Loading, state?.currentComment ?: "") {
                    true
                }
            }
            is EventCommentsListIntent.Refresh -> {
                val comment = commentsIntent.comment
                val state = state.value as EventCommentsListState?
                val previousCount = state?.data?.size ?: 0
                // Only report new data when the server has more comments than currently shown
                createLoadingFlowable(EventCommentsListPartialState.Refreshing, comment) {
                    // Example: with 5 comments shown, a result count of 7 gives true, while a
                    // count of 5 gives false.
                    it.count > previousCount
                }
            }
            is EventCommentsListIntent.CommentEdited -> {
                val comment = commentsIntent.comment
                // Editing makes no network call; null is passed instead of a list, and the send
                // state is recomputed from the new text.
                Observable.just(
                        EventCommentsListPartialState.Data(
                                null,
                                computeSendState(comment),
                                comment,
                                false))
            }
            is EventCommentsListIntent.PostComment -> {
                val comment = commentsIntent.comment
                val state = state.value as EventCommentsListState?
                val existingComments = state?.data ?: emptyList()
                val eventId = checkNotNull(this.eventId)
                // Only the trimmed text is sent; the untrimmed text is kept in the InProgress and
                // Error states, so the draft is shown exactly as typed.
                val trimmedComment = comment.trim()
                try {
                    dataSource.getAnnotation(eventId, trimmedComment)
                            .map { newComment ->
                                val updatedList = existingComments.toMutableList()
                                updatedList.add(newComment)
                                ImmutableList.copyOf(updatedList)
                            }.map<EventCommentsListPartialState> { updatedComments ->
                                EventCommentsListPartialState.Data(
                                        updatedComments,
                                        SendState.Disabled,
                                        "",
                                        true)
                            }.startWith(
                                    EventCommentsListPartialState.Data(
                                            null,
                                            SendState.InProgress,
                                            comment,
                                            false)
                            )
                            .onErrorReturn { throwable ->
                                XLog.logDebugThrowable("EventCommentsListViewModel", "POST comment failed.", throwable)
                                // On failure the typed comment is restored and sending is
                                // re-enabled so the user can retry.
                                EventCommentsListPartialState.Error(
                                        throwable,
                                        comment,
                                        SendState.Enabled)
                            }
                } catch (t: Throwable) {
                    // Covers exceptions thrown synchronously by getAnnotation while the stream is
                    // built; errors emitted by the stream itself are handled by onErrorReturn
                    // above.
                    Observable.just(
                            EventCommentsListPartialState.Error(t, comment, SendState.Enabled))
                }
            }
        }
    }

    override fun handleError(error: Throwable): MviPartialState<*> {
        // Errors arriving here carry no comment or send state, unlike the Error states built
        // inside each intent branch.
        return EventCommentsListPartialState.Error(error, null, null)
    }

    fun setEventId(eventId: String?) {
        this.eventId = eventId
    }

    /**
     * Shared by Load and Refresh; they differ only in the first state emitted and in how the
     * evaluator sets the fourth Data argument. getAnnotationResults is called with 0 as its second
     * argument.
     */
    private fun createLoadingFlowable(
            loadingPartialState: EventCommentsListPartialState,
            comment: String,
            loadResultEvaluator: (XMEventAnnotationResultList) -> Boolean)
                    : Observable<EventCommentsListPartialState> {
        val eventId = checkNotNull(this.eventId)
        // Computed once from the given comment and reused in both the Data and Error states.
        val sendState = computeSendState(comment)
        return try {
            dataSource.getAnnotationResults(eventId, 0)
                    .map<EventCommentsListPartialState> { newList ->
                        EventCommentsListPartialState.Data(
                                newList.data,
                                sendState,
                                comment,
                                loadResultEvaluator(newList))
                    }.startWith(loadingPartialState)
                    .onErrorReturn { throwable ->
                        XLog.logDebugThrowable("EventCommentsListViewModel", "GET event comments failed", throwable)
                        EventCommentsListPartialState.Error(throwable, null, sendState)
                    }
        } catch (t: Throwable) {
            Observable.just(EventCommentsListPartialState.Error(t, comment, sendState))
        }
    }

    private fun computeSendState(comment: String): SendState {
        val trimmed = comment.trim()
        // Example: "   " trims to empty and gives Disabled, while "ok " trims to length 2 and
        // gives Enabled.
        return if (trimmed.isEmpty() || trimmed.length > maxCommentLength) {
            SendState.Disabled
        } else {
            SendState.Enabled
        }
    }
}
