/*
 * Turns incident-screen intents into streams of partial states. Load zips the incident, its
 * communications and its resolvers into one Data state. Update and Retry build a
 * PostIncidentRequest from the incident in the current state and send it through postIncident, and
 * AddResolvers creates an incident event for new recipients. Those three branches read the latest
 * state from state.value, so without an incident already there they emit a bare Data state holding
 * only the format strings and detail text. Failures become Error or PostIncidentError states
 * instead of ending the stream.
 */
package com.quabelor.xmobile.incidents.view.model

import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.incidents.data.IncidentsDataSource
import com.quabelor.xmobile.incidents.view.intent.IncidentOverviewIntent
import com.quabelor.xmobile.incidents.view.state.IncidentOverviewPartialState
import com.quabelor.xmobile.incidents.view.state.IncidentOverviewState
import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import com.quabelor.xmobile.service.EventsDataSource
import com.quabelor.xmobile.ui.resource.xm.PostIncidentRequest
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

class IncidentOverviewViewModel(
    private val dataSource: IncidentsDataSource,
    private val eventsDataSource: EventsDataSource
) : RxMviViewModel() {
    /**
     * Must be set before a Load intent is processed; it is also sent as the id of every post
     * request.
     */
    var incidentId: String? = null
    var titleFormat = "%1\$s %2\$s"
    var subtitleFormat = "%1\$s %2\$s (%3\$s)"
    var detailText = ""

    override val initialState = IncidentOverviewState(exit = false)

    override fun handleError(error: Throwable): MviPartialState<*> =
        IncidentOverviewPartialState.Error(error = error)

    /**
     * The cast assumes only IncidentOverviewIntent values reach this model; any other MviIntent
     * throws ClassCastException here.
     */
    override fun processIntent(intent: MviIntent): Observable<out MviPartialState<*>> {
        return when (val viewIntent = intent as IncidentOverviewIntent) {
            is IncidentOverviewIntent.Load -> {
                val showLoading = viewIntent.showLoading
                // Throws IllegalStateException when incidentId is still null, before any request
                // is made.
                val id = checkNotNull(incidentId)
                dataSource.run {
                    // zip waits for one item from each of the three sources and pairs them by
                    // position, so nothing is emitted until all three have answered; an error in
                    // any source fails the combined stream, which onErrorReturn turns into an
                    // Error state.
                    Observables.zip(
                        getIncident(id),
                        getIncidentCommunications(id),
                        getIncidentResolvers(id)
                    ).map<IncidentOverviewPartialState> {
                        IncidentOverviewPartialState.Data(
                            titleFormat = titleFormat,
                            subtitleFormat = subtitleFormat,
                            detailText = detailText,
                            incident = it.first,
                            communications = it.second.data,
                            addedResolvers = it.third
                        )
                    }.onErrorReturn {
                        XLog.d(
                            QuabeLorApplication_MembersInjector.getLogTag(this@IncidentOverviewViewModel),
                            "Error loading incident!",
                            it
                        )
                        IncidentOverviewPartialState.Error(error = it)
                    }
                }.run {
                    // Only when showLoading is true is Loading emitted ahead of the result;
                    // otherwise the stream carries just the Data or Error state.
                    if (showLoading)
                        startWith(IncidentOverviewPartialState.Loading)
                    else
                        this
                }
            }
            is IncidentOverviewIntent.Retry -> {
                (state.value as IncidentOverviewState?)?.incident?.let { incident ->
                    PostIncidentRequest(
                        id = incidentId,
                        summary = incident.summary,
                        description = incident.description,
                        severity = incident.severity.name,
                        status = incident.status?.name?.statusName
                    ).run {
                        // Resends the incident already held in state, reusing the last whatChanged
                        // and exit values so the retried post reports the same field and exit
                        // behaviour as the one that failed.
                        postIncident(
                            this,
                            (state.value as IncidentOverviewState?)?.whatChanged,
                            (state.value as IncidentOverviewState?)?.exit ?: false
                        ).toObservable()
                    }
                } ?: Observable.just(IncidentOverviewPartialState.Data(titleFormat, subtitleFormat, detailText))
            }
            is IncidentOverviewIntent.Update -> {
                (state.value as IncidentOverviewState?)?.incident?.let { incident ->
                    when {
                        // The checks run in order and stop at the first differing field, so if
                        // both summary and severity change, whatChanged is Summary, while the
                        // request below still carries both new values; a null value in the intent
                        // counts as unchanged.
                        viewIntent.summary != null && viewIntent.summary != incident.summary -> {
                            IncidentDetailField.Summary
                        }
                        viewIntent.description != null && viewIntent.description != incident.description -> {
                            IncidentDetailField.Description
                        }
                        (viewIntent.severity?.name != null) && viewIntent.severity.name != incident.severity.name -> {
                            IncidentDetailField.Severity
                        }
                        (viewIntent.status?.name != null) && viewIntent.status.name != incident.status?.name -> {
                            IncidentDetailField.Status
                        }
                        else -> null
                    }?.let { field ->
                        PostIncidentRequest(
                            id = incidentId,
                            summary = viewIntent.summary ?: incident.summary,
                            description = viewIntent.description ?: incident.description,
                            severity = viewIntent.severity?.name ?: incident.severity?.name,
                            status = viewIntent.status?.name?.statusName ?: incident.status?.name?.statusName
                        ).run {
                            // When no field differs, the when yields null, this let is skipped and
                            // the fallback Data state is emitted without posting anything.
                            postIncident(this, field, viewIntent.exit).toObservable()
                        }
                    }
                } ?: Observable.just(IncidentOverviewPartialState.Data(titleFormat, subtitleFormat, detailText))
            }
            is IncidentOverviewIntent.AddResolvers -> {
                (state.value as IncidentOverviewState?)?.incident?.run {
                    // An empty list makes run return null, so no event is created and the fallback
                    // Data state is emitted.
                    if (viewIntent.newResolvers.isNotEmpty()) {
                        // The event is created for the incident that is the run receiver; if the
                        // returned event has no recipients, a Data state with an empty
                        // addedResolvers list is emitted instead of NewResolvers.
                        eventsDataSource.createIncidentEvent(this, viewIntent.newResolvers).map { event ->
                            event.recipients?.let { recipients ->
                                IncidentOverviewPartialState.NewResolvers(
                                    titleFormat, subtitleFormat, detailText, recipients.data
                                )
                            } ?: IncidentOverviewPartialState.Data(
                                titleFormat = titleFormat,
                                subtitleFormat = subtitleFormat,
                                detailText = detailText,
                                addedResolvers = listOf()
                            )
                        }.onErrorReturn { e ->
                            XLog.d(
                                QuabeLorApplication_MembersInjector.getLogTag(this@IncidentOverviewViewModel),
                                "addResolvers",
                                e
                            )
                            // The error carries the recipients that were being added, wrapped in a
                            // Resolvers field.
                            IncidentOverviewPartialState.Error(e, IncidentDetailField.Resolvers(viewIntent.newResolvers))
                        }.toObservable()
                    } else null
                } ?: Observable.just(IncidentOverviewPartialState.Data(titleFormat, subtitleFormat, detailText))
            }
        }
    }

    /**
     * The post runs on the IO scheduler and its result is delivered on the main thread. Success
     * yields a Data state with the incident returned by the data source plus the changed field and
     * exit flag. On failure it fetches the incident severities and emits PostIncidentError with
     * the original error, the field, the request and those severities; if that fetch also fails,
     * the Single errors.
     */
    private fun postIncident(
        request: PostIncidentRequest,
        changedField: IncidentDetailField?,
        shouldExit: Boolean
    ): Single<IncidentOverviewPartialState> =
        dataSource.postIncident(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map<IncidentOverviewPartialState> {
                IncidentOverviewPartialState.Data(
                    titleFormat = titleFormat,
                    subtitleFormat = subtitleFormat,
                    detailText = detailText,
                    incident = it,
                    whatChanged = changedField,
                    exit = shouldExit
                )
            }
            .onErrorResumeNext { e ->
                dataSource.getIncidentSeverities().map {
                    IncidentOverviewPartialState.PostIncidentError(e, changedField, request, it)
                }
            }

    /**
     * Names the detail that a post or resolver operation touched; Resolvers also carries the
     * recipients being added, empty by default.
     */
    sealed class IncidentDetailField {
        object Summary : IncidentDetailField()
        object Description : IncidentDetailField()
        object Severity : IncidentDetailField()
        object Status : IncidentDetailField()
        data class Resolvers(val newAdditions: List<QuabeLorRecipient> = listOf()) : IncidentDetailField()
    }
}
