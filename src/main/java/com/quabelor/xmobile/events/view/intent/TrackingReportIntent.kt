/*
 * Tracking report actions: load, refresh with a Boolean loading flag, or set a new status string
 * for an event id.
 */
package com.quabelor.xmobile.events.view.intent

import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class TrackingReportIntent : MviIntent {
    object Load : TrackingReportIntent()
    data class Refresh(val showLoading: Boolean) : TrackingReportIntent()
    data class UpdateEventStatus(val id: String, val status: String) : TrackingReportIntent()
}
