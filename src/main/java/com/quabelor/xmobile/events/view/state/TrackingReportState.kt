/*
 * Immutable screen state for the tracking report, rebuilt through copy by the partial states; the
 * defaults describe an empty, idle report.
 */
package com.quabelor.xmobile.events.view.state

import com.quabelor.xmobile.model.tracking.EventResponseStatistics
import com.quabelor.xmobile.model.tracking.Tracking
import com.quabelor.xmobile.mvi.model.MviListState
import java.util.Date

data class TrackingReportState(
    private val loading: Boolean = false,
    override val error: Throwable? = null,
    override val data: List<EventResponseStatistics> = emptyList(),
    val eventSender: String? = null,
    val eventStatus: String? = null,
    val eventStartDate: Date? = null,
    val eventEndDate: Date? = null,
    val trackingStatistics: Tracking? = null,
    val suppressionCount: Int = 0,
    val commentCount: Int = 0,
    val systemMessageType: String? = null
): MviListState<EventResponseStatistics> {
    /**
     * Exposes the private loading flag through the MviListState contract, since the field itself
     * is hidden.
     */
    override fun isLoading(): Boolean = loading
}
