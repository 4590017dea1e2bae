/*
 * Turns an XMIncident into an IncidentListEntry for a data-bound list row. The severity level
 * picks a color by range, and the status ordinal picks an icon. The owner and creation date become
 * optional display strings. Any missing input gives a null in the entry rather than a default.
 */
package com.quabelor.xmobile.incidents.view.adapter.viewholder

import android.content.Context
import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.IncidentListEntryBinding
import com.quabelor.xmobile.incidents.view.model.IncidentListEntry
import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.model.xm.incidents.XMIncidentSeverity
import com.quabelor.xmobile.mvi.view.MviListViewHolder
import java.text.SimpleDateFormat
import java.util.Locale

@Suppress("MemberVisibilityCanBePrivate")
class IncidentListViewHolder(
    private val binding: IncidentListEntryBinding,
    private val context: Context
) : MviListViewHolder<XMIncident, IncidentListEntryBinding>(binding) {

    /**
     * Each holder has its own formatter, fixed to the locale current when the holder was built. In
     * an English locale a morning creation time on the fifth of March renders like "Mar 05 09:30".
     */
    private val dateFormat = SimpleDateFormat("MMM dd HH:mm", Locale.getDefault())

    override fun bind(model: XMIncident) {
        val incident = model
        binding.root.tag = incident.id

        val severityText = incident.severity.name

        val severityRingLevel = incident.severity.level
        // The ranges are tested in order and the first one containing the level wins. A level
        // outside all five leaves the value null. The value is an R.color id.
        val backgroundDrawable = when {
            XMIncidentSeverity.MINIMAL_RANGE.contains(severityRingLevel) -> R.color.incident_severity_minimal
            XMIncidentSeverity.LOW_RANGE.contains(severityRingLevel) -> R.color.incident_severity_low
            XMIncidentSeverity.MEDIUM_RANGE.contains(severityRingLevel) -> R.color.incident_severity_medium
            XMIncidentSeverity.HIGH_RANGE.contains(severityRingLevel) -> R.color.incident_severity_high
            XMIncidentSeverity.CRITICAL_RANGE.contains(severityRingLevel) -> R.color.incident_severity_critical
            else -> null
        }

        // Status icons follow the declaration order of IncidentStatus
        val statusIconDrawable = when(incident.status?.name?.ordinal) {
            // A null status, a null name, or an ordinal above 4 leaves the icon null.
            0 -> R.drawable.ic_incident_status_open
            1 -> R.drawable.ic_incident_status_inprogress
            2 -> R.drawable.ic_incident_status_mitigated
            3 -> R.drawable.ic_incident_status_resolved
            4 -> R.drawable.ic_incident_status_rejected
            else -> null
        }

        // Owner text is null when there is no owner. Otherwise the owner's toString fills the
        // format resource.
        val ownerText = incident.owner?.let { context.getString(R.string.incident_list_owner, it.toString()) }

        // Without a created time the date text stays null, not empty.
        val createdText = incident.created?.let { dateFormat.format(it) }

        val entry = IncidentListEntry(
            incident.incidentIdentifier,
            incident.summary,
            incident.description,
            severityText,
            backgroundDrawable,
            statusIconDrawable,
            ownerText,
            createdText
        )

        binding.setEntry(entry)
        binding.executePendingBindings()
    }
}
