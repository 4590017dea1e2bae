/*
 * Turns loading, data, status and error events for the tracking report into new
 * TrackingReportState values. Each subclass's reduce takes the previous state and returns a copy
 * with only its own fields changed, so the order in which partial states are applied decides the
 * final screen state.
 */
package com.quabelor.xmobile.events.view.state

import com.quabelor.xmobile.model.tracking.EventResponseStatistics
import com.quabelor.xmobile.model.tracking.Tracking
import com.quabelor.xmobile.mvi.model.MviPartialState
import java.util.Date

sealed class TrackingReportPartialState : MviPartialState<TrackingReportState> {

    /**
     * A full load result: clears loading and any error, and replaces the list and every report
     * field at once.
     */
    data class Data(
        private val items: List<EventResponseStatistics>,
        private val eventSender: String?,
        private val status: String?,
        private val startDate: Date,
        private val endDate: Date?,
        private val trackingStatistics: Tracking?,
        private val suppressionCount: Int,
        private val commentCount: Int,
        private val systemMessageType: String?): TrackingReportPartialState() {

        override fun reduce(previousState: TrackingReportState): TrackingReportState =
            previousState.copy(loading = false,
                error = null,
                data = items,
                eventSender = eventSender,
                eventStatus = status,
                eventStartDate = startDate,
                eventEndDate = endDate,
                trackingStatistics = trackingStatistics,
                suppressionCount = suppressionCount,
                commentCount = commentCount,
                systemMessageType = systemMessageType)
    }

    /**
     * Changes only eventStatus, leaving loading, error and data as they were.
     */
    data class StatusUpdate(private val status: String?): TrackingReportPartialState() {
        override fun reduce(previousState: TrackingReportState): TrackingReportState =
            previousState.copy(eventStatus = status)
    }

    /**
     * Sets loading without clearing an earlier error or data, so the old list stays visible until
     * Data or Error arrives.
     */
    object Loading: TrackingReportPartialState() {
        override fun reduce(previousState: TrackingReportState): TrackingReportState =
            previousState.copy(loading = true)
    }

    data class Error(private val error: Throwable): TrackingReportPartialState() {
        /**
         * Sets the error and clears loading; data keeps its previous value.
         */
        override fun reduce(previousState: TrackingReportState): TrackingReportState =
            previousState.copy(loading = false, error = error)
    }
}
