/*
 * Holds the display values of one incident row; only summary and severityDescription are non-null.
 */
package com.quabelor.xmobile.incidents.view.model

data class IncidentListEntry(
    val identifier: String?,
    val summary: String,
    val description: String?,
    val severityDescription: String,
    val severityColor: Int?,
    val IncidentStatusImage: Int?,
    val owner: String?,
    val createdDate: String?
)
