/*
 * Fixed set of states for a tracking report's delivery status.
 */
package com.quabelor.xmobile.model.trackingDetails

enum class TrackingReportStatus {
    PENDING,
    RESPONDED,
    DELIVERED,
    FAILED,
    NO_RESPONSE,
    ALL
}
