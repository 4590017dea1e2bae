/*
 * Turns create-incident intents into streams of partial states for the RxMviViewModel base. Load
 * fetches severities off the main thread and emits Loading, then Data. Update emits Data built
 * from the intent's fields. Post submits the incident described by the current state, creates an
 * event for its resolvers, and emits Initiating, then InitiationComplete. SpinnerDismissed emits
 * Done, and hasChanges compares the base class's current state with initialState.
 */
package com.quabelor.xmobile.incidents.view.model

import com.quabelor.xmobile.incidents.data.IncidentsDataSource
import com.quabelor.xmobile.incidents.view.intent.CreateIncidentIntent
import com.quabelor.xmobile.incidents.view.state.CreateIncidentLifecycle
import com.quabelor.xmobile.incidents.view.state.CreateIncidentPartialState
import com.quabelor.xmobile.incidents.view.state.CreateIncidentState
import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.model.xm.incidents.XMIncidentSeverity
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import com.quabelor.xmobile.service.EventsDataSource
import com.quabelor.xmobile.ui.resource.xm.PostIncidentRequest

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/** Part of the Create Incident MVI (Model-View-Intent) GUI component's architecture. */
class CreateIncidentViewModel(
    private val incidentsDataSource: IncidentsDataSource,
    private val eventsDataSource: EventsDataSource
) : RxMviViewModel() {

    /**
     * Seconds that Post's result is held back from subscription; a post finishing after 1 s is
     * still reported at 3 s.
     */
    private val timerDelay = 3L

    /**
     * Held as the baseline that hasChanges compares the current state against.
     */
    override val initialState = CreateIncidentState(
        CreateIncidentLifecycle.Loading,
        severity = XMIncidentSeverity.DEFAULT
    )

    /**
     * Positional format strings passed unchanged into every Data partial state; this one takes two
     * arguments and the subtitle format takes three.
     */
    var titleFormat = "%1\$s %2\$s"
    var subtitleFormat = "%1\$s %2\$s (%3\$s)"
    var subtitle = ""

    /**
     * Maps a failure to an Error partial state that carries the throwable.
     */
    override fun handleError(error: Throwable): CreateIncidentPartialState = CreateIncidentPartialState.Error(error)

    override fun processIntent(mviIntent: MviIntent): Observable<CreateIncidentPartialState> {

        // The cast throws ClassCastException for any other MviIntent, so only CreateIncidentIntent
        // values may reach this model.
        return when (val intent = mviIntent as CreateIncidentIntent) {
            is CreateIncidentIntent.Load -> {
                // Loading is emitted first, then Data with the fetched severities, delivered on
                // the main thread.
                incidentsDataSource.getIncidentSeverities()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map<CreateIncidentPartialState> {
                        CreateIncidentPartialState.Data(
                            titleFormat,
                            subtitleFormat,
                            subtitle,
                            severities = it
                        )
                    }
                    .toObservable()
                    .startWith(CreateIncidentPartialState.Loading)
            }
            is CreateIncidentIntent.Update -> Observable.just<CreateIncidentPartialState>(
                CreateIncidentPartialState.Data(
                    titleFormat,
                    subtitleFormat,
                    subtitle,
                    summary = intent.summary,
                    description = intent.description,
                    severity = intent.severity,
                    resolvers = intent.resolvers
                )
            )
            is CreateIncidentIntent.Post -> {
                val postTime = intent.postTime
                // The request fields come from the current state, not from the Post intent;
                // casting a null state value throws here.
                val incidentState = state.value as CreateIncidentState

                // Each remote call is retried up to three times, so up to four attempts are made
                // before an error reaches the emitter; the event is created only after the post
                // succeeds.
                val initiation = Single.create<XMIncident> { emitter ->
                    incidentsDataSource.postIncident(
                        PostIncidentRequest(
                            summary = incidentState.summary,
                            description = incidentState.description,
                            severity = incidentState.severity.name
                        )
                    ).retry(3L).flatMap { incident ->
                        eventsDataSource.createIncidentEvent(
                            incident,
                            incidentState.resolvers
                        )
                            .retry(3L)
                            .flatMap { _ -> Single.just(incident) }
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ incident ->
                            emitter.onSuccess(incident)
                        }, { error ->
                            emitter.onError(error)
                        })
                    // No cancel action is registered, so disposing the outer Single leaves the
                    // inner request running to completion.
                    emitter.setCancellable(null)
                }.map<CreateIncidentPartialState> {
                    CreateIncidentPartialState.InitiationComplete(it.id)
                }

                // Emits the initiation result no earlier than the timer delay
                Single.zip(
                    initiation,
                    Single.timer(timerDelay, TimeUnit.SECONDS, AndroidSchedulers.mainThread()),
                    BiFunction<CreateIncidentPartialState, Long, CreateIncidentPartialState> { s, _ -> s }
                )
                    .toObservable()
                    .startWith(CreateIncidentPartialState.Initiating(postTime))
            }
            is CreateIncidentIntent.SpinnerDismissed -> Observable.just<CreateIncidentPartialState>(CreateIncidentPartialState.Done)
        }
    }

    /**
     * Returns true when no state has been set yet. Otherwise it returns true if any field differs
     * from initialState. A null description, summary or newId counts as empty, so null and ""
     * match. Severity is compared by name.
     */
    fun hasChanges(): Boolean {
        val value = state.value as CreateIncidentState?
        return value?.let {
            val compare =
                (it.description ?: "") == (initialState.description ?: "") && it.error == initialState.error && (it.newId
                    ?: "") == (initialState.newId
                    ?: "") && it.severity.name == initialState.severity.name && (it.summary
                    ?: "") == (initialState.summary ?: "") && it.resolvers == initialState.resolvers
            !compare
        }
            ?: true
    }
}
