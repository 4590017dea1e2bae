/*
 * Lists the five incident severity choices and turns each into an XMIncidentSeverity with
 * localized text. Each constant pairs a name resource with a description resource and reports the
 * lowest level of its matching XMIncidentSeverity range. getColorResourceId works the other way,
 * from any numeric level to a color resource.
 */
package com.quabelor.xmobile.model.xm.incidents

import android.content.Context
import com.quabelor.xmobile.R

/**
 * nameId and descriptionId are string resource ids, resolved only when getSeverity is given a
 * Context.
 */
enum class IncidentSeverity (val nameId:Int, val descriptionId:Int) {
    CriticalSeverity(R.string.incident_severity_critical, R.string.incident_severity_critical_description) {
        // The level is the first value of CRITICAL_RANGE, so the severity built here lies inside
        // that range.
        override fun getSeverity(context: Context)
                = XMIncidentSeverity(context.getString(nameId), XMIncidentSeverity.CRITICAL_RANGE.first, context.getString(descriptionId))
    },

    HighSeverity(R.string.incident_severity_high, R.string.incident_severity_high_description) {
        override fun getSeverity(context: Context)
                = XMIncidentSeverity(context.getString(nameId), XMIncidentSeverity.HIGH_RANGE.first, context.getString(descriptionId))
    },

    MediumSeverity(R.string.incident_severity_medium, R.string.incident_severity_medium_description) {
        override fun getSeverity(context: Context)
                = XMIncidentSeverity(context.getString(nameId), XMIncidentSeverity.MEDIUM_RANGE.first, context.getString(descriptionId))
    },

    LowSeverity(R.string.incident_severity_low, R.string.incident_severity_low_description) {
        override fun getSeverity(context: Context)
                = XMIncidentSeverity(context.getString(nameId), XMIncidentSeverity.LOW_RANGE.first, context.getString(descriptionId))
    },

    MinimalSeverity(R.string.incident_severity_minimal, R.string.incident_severity_minimal_description) {
        override fun getSeverity(context: Context)
                = XMIncidentSeverity(context.getString(nameId), XMIncidentSeverity.MINIMAL_RANGE.first, context.getString(descriptionId))
    };

    /**
     * Each constant overrides this, pairing its own strings with the start of its own range.
     */
    abstract fun getSeverity(context: Context): XMIncidentSeverity

    companion object {
        @JvmStatic
        fun getColorResourceId(incidentSeverityLevel: Int): Int? {
            // Ranges are tested from minimal up to critical, and the first range that contains the
            // level wins. A level in none of them, for example one below every range, yields null,
            // so callers need a fallback color.
            return when {
                XMIncidentSeverity.MINIMAL_RANGE.contains(incidentSeverityLevel) -> R.color.incident_severity_minimal
                XMIncidentSeverity.LOW_RANGE.contains(incidentSeverityLevel) -> R.color.incident_severity_low
                XMIncidentSeverity.MEDIUM_RANGE.contains(incidentSeverityLevel) -> R.color.incident_severity_medium
                XMIncidentSeverity.HIGH_RANGE.contains(incidentSeverityLevel) -> R.color.incident_severity_high
                XMIncidentSeverity.CRITICAL_RANGE.contains(incidentSeverityLevel) -> R.color.incident_severity_critical
                else -> null
            }
        }
    }
}
