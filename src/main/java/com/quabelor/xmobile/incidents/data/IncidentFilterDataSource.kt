/*
 * Contract for storing, reading and resetting the incident filter, for turning a filter into
 * display text, and for naming the current owner.
 */
package com.quabelor.xmobile.incidents.data

import com.quabelor.xmobile.sharedpreferences.model.IncidentFilter

interface IncidentFilterDataSource {
    fun saveIncidentFilter(incidentFilter: IncidentFilter)
    fun getFilterDescription(incidentFilter: IncidentFilter?): String?
    fun getIncidentFilterState(): IncidentFilter
    fun resetAndGetIncidentFilterState(): IncidentFilter
    fun getOwnerName(): String
}
