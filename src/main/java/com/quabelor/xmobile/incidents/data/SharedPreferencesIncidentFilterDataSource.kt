/*
 * Keeps the incident filter in the preferences manager and turns it into a display string. Saving
 * and reading go straight to the manager. Reset removes the stored filter and then reads back
 * whatever the manager returns in its place. The description names each filter group that is set,
 * and a filter equal to the default yields null.
 */
package com.quabelor.xmobile.incidents.data

import android.content.Context

import com.quabelor.xmobile.R
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.IncidentFilter

class SharedPreferencesIncidentFilterDataSource (
    private val context: Context,
    private val xSharedPreferencesManager: XSharedPreferencesManager
): IncidentFilterDataSource {

    override fun saveIncidentFilter(incidentFilter: IncidentFilter) {
        xSharedPreferencesManager.saveIncidentFilter(incidentFilter)
    }

    override fun getFilterDescription(incidentFilter: IncidentFilter?): String? {
        // A freshly built IncidentFilter() is the unfiltered baseline, and an equal filter gets no
        // description.
        return if (incidentFilter != IncidentFilter()) {
            // Example: with status and owner filters set and severity empty, the status and owner
            // labels are joined with ", ". The format string below then wraps that text.
            val thingsWeAreFilteringOn = listOfNotNull(
                if (incidentFilter!!.statusFilters.isNotEmpty()) context.getString(R.string.incident_status) else null,
                if (incidentFilter.severityFilters.isNotEmpty()) context.getString(R.string.incident_severity) else null,
                if (incidentFilter.ownerFilter != null) context.getString(R.string.incident_filter_owner) else null
            ).joinToString(", ")

            context.getString(
                R.string.incident_filter_description,
                thingsWeAreFilteringOn
            )
        } else {
            null
        }
    }

    override fun getIncidentFilterState(): IncidentFilter {
        return xSharedPreferencesManager.getIncidentFilter()
    }

    override fun resetAndGetIncidentFilterState(): IncidentFilter {
        // The read after removal returns the manager's fallback filter, not the one just removed.
        xSharedPreferencesManager.removeIncidentFilter()
        return xSharedPreferencesManager.getIncidentFilter()
    }

    /**
     * This uses a string template, so a missing account or username gives the text "null" rather
     * than a null String.
     */
    override fun getOwnerName(): String = "${xSharedPreferencesManager.currentAccount?.username}"
}
