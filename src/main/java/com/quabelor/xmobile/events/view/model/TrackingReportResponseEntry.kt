/*
 * Holds one response's description, count, progress and colour for a tracking report.
 */
package com.quabelor.xmobile.events.view.model

data class TrackingReportResponseEntry(val responseDescription: String?, val responseCount: Int,
                                       val progress: Int, val contributionColor: Int)
