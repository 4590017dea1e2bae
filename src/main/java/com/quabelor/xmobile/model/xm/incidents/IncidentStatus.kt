/*
 * Models the five incident states with their display text, a localized description and a themed
 * icon. When reading JSON, Jackson maps text to constants through findByStatusName, which matches
 * the display text without regard to case.
 */
package com.quabelor.xmobile.model.xm.incidents

import android.content.Context
import android.graphics.drawable.Drawable
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonValue
import com.quabelor.xmobile.R

@JsonIgnoreProperties(ignoreUnknown = true)
enum class IncidentStatus(val statusName: String) {
    OPEN("Open") {
        override fun getDescription(context: Context) = context.getString(R.string.incident_status_open_description)
        // Passing the context theme lets the drawable resolve theme attributes for the current
        // look.
        override fun getIcon(context: Context) = context.resources.getDrawable(R.drawable.ic_incident_status_open, context.theme)
    },
    INPROGRESS("In Progress") {
        override fun getDescription(context: Context) = context.getString(R.string.incident_status_in_progress_description)
        override fun getIcon(context: Context) = context.resources.getDrawable(R.drawable.ic_incident_status_inprogress, context.theme)
    },
    MITIGATED("Mitigated") {
        override fun getDescription(context: Context) = context.getString(R.string.incident_status_mitigated_description)
        override fun getIcon(context: Context) = context.resources.getDrawable(R.drawable.ic_incident_status_mitigated, context.theme)
    },
    RESOLVED("Resolved") {
        override fun getDescription(context: Context) = context.getString(R.string.incident_status_resolved_description)
        override fun getIcon(context: Context) = context.resources.getDrawable(R.drawable.ic_incident_status_resolved, context.theme)
    },

    REJECTED("Rejected") {
        override fun getDescription(context: Context) = context.getString(R.string.incident_status_rejected_description)
        override fun getIcon(context: Context) = context.resources.getDrawable(R.drawable.ic_incident_status_rejected, context.theme)
    };

    /**
     * Each constant supplies its own description and icon. Both need a Context because they read
     * resources.
     */
    abstract fun getDescription(context: Context): String
    abstract fun getIcon(context: Context): Drawable

    /**
     * This serializes to the display name, for example INPROGRESS as "In Progress", and not the
     * constant name. findByStatusName reads that same form back.
     */
    @JsonValue
    final fun getJsonName(): String {
        return statusName
    }

    companion object {
        @JsonCreator
        @JvmStatic
        fun findByStatusName(string: String): IncidentStatus? {
            // Scans the constants in declaration order and returns the first whose statusName
            // equals the input when case is ignored. So "in progress" yields INPROGRESS, while the
            // constant name "INPROGRESS" matches nothing.
            IncidentStatus::class.java.enumConstants.forEach {
                if (it.statusName.equals(string,true)) {
                    return it
                }
            }
            // An unknown status string returns null instead of throwing.
            return null
        }
    }
}
