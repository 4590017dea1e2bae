package com.quabelor.xmobile.events.view.model

import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.events.data.BatchDataSource
import com.quabelor.xmobile.events.view.intent.TrackingReportIntent
import com.quabelor.xmobile.events.view.state.TrackingReportPartialState
import com.quabelor.xmobile.events.view.state.TrackingReportState
import com.quabelor.xmobile.model.Event
import com.quabelor.xmobile.model.xm.XMEvent
import com.quabelor.xmobile.model.xm.eventstatusupdate.BatchOperationRequest
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import com.quabelor.xmobile.service.EventsDataSource
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Tracking report of one event: the tracking details (all recipients, or only the current user's
 * view when userEventDetails is set) together with the event itself, which gives its uuid and the
 * suppression and comment counts. setEventId must be called before the first intent.
 */
class TrackingReportViewModel(
        private val dataSource: EventsDataSource,
        private val batchDataSource: BatchDataSource) : RxMviViewModel() {

    private var eventId: Long = 0
    private var userEventDetails = false

    /**
     * The event's uuid, known once a load has succeeded; null before that.
     */
    @Volatile
    var eventUuid: String? = null
        private set

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US)

    /**
     * Loading until the first report arrives (as EventCommentsListViewModel starts), so the first
     * render shows the spinner.
     */
    override val initialState: MviState
        get() = TrackingReportState(loading = true)

    override fun processIntent(intent: MviIntent): Observable<out MviPartialState<*>> {
        return when (val reportIntent = intent as TrackingReportIntent) {
            is TrackingReportIntent.Load -> loadReport().startWith(TrackingReportPartialState.Loading)
            // A background refresh keeps the report on screen until the new data arrives.
            is TrackingReportIntent.Refresh -> if (reportIntent.showLoading) {
                loadReport().startWith(TrackingReportPartialState.Loading)
            } else {
                loadReport()
            }
            is TrackingReportIntent.UpdateEventStatus -> updateEventStatus(reportIntent.id, reportIntent.status)
        }
    }

    override fun handleError(error: Throwable): MviPartialState<*> {
        return TrackingReportPartialState.Error(error)
    }

    fun setEventId(eventId: Long) {
        this.eventId = eventId
    }

    fun setUserEventDetails(userEventDetails: Boolean) {
        this.userEventDetails = userEventDetails
    }

    private fun loadReport(): Observable<TrackingReportPartialState> {
        val details = if (userEventDetails) {
            dataSource.getEventSummary(eventId)
        } else {
            dataSource.getEventTrackingDetails(eventId)
        }

        return Observable.zip(details, dataSource.getEvent2(eventId, null),
                BiFunction<Event, XMEvent, TrackingReportPartialState> { event, xmEvent ->
                    eventUuid = xmEvent.id
                    TrackingReportPartialState.Data(
                            items = event.tracking?.responses ?: emptyList(),
                            eventSender = event.senderTargetName,
                            status = event.status,
                            startDate = dateFormat.parse(event.startDate)!!,
                            endDate = event.endDate?.let { dateFormat.parse(it) },
                            trackingStatistics = event.tracking,
                            suppressionCount = xmEvent.suppressions.total,
                            commentCount = xmEvent.annotations.total,
                            systemMessageType = event.systemMessageType)
                })
                .onErrorReturn { throwable ->
                    XLog.logErrorThrowable("TrackingReportViewModel", "GET event tracking report failed", throwable)
                    TrackingReportPartialState.Error(throwable)
                }
    }

    /**
     * Sends the new status as a one-operation batch. The status the server reports back for the
     * event is shown; a rejected operation becomes an Error state.
     */
    private fun updateEventStatus(id: String, status: String): Observable<TrackingReportPartialState> {
        return batchDataSource.sendBatch(BatchOperationRequest(listOf(id), status))
                .map<TrackingReportPartialState> { updateResults ->
                    val result = updateResults.results?.firstOrNull()
                    if (result != null && result.code in 200..299) {
                        TrackingReportPartialState.StatusUpdate(result.event?.status?.name ?: status)
                    } else {
                        TrackingReportPartialState.Error(
                                IllegalStateException("Event status update to $status was rejected (${result?.code})"))
                    }
                }
                .onErrorReturn { throwable ->
                    XLog.logErrorThrowable("TrackingReportViewModel", "POST event status update failed", throwable)
                    TrackingReportPartialState.Error(throwable)
                }
    }
}
