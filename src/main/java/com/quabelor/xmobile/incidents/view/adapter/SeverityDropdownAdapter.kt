/*
 * Supplies the severity choices for an exposed dropdown, one per IncidentSeverity value, each
 * shown with its name, description and a tinted indicator icon.
 */
package com.quabelor.xmobile.incidents.view.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import com.quabelor.xmobile.R
import com.quabelor.xmobile.model.xm.incidents.IncidentSeverity
import com.quabelor.xmobile.model.xm.incidents.XMIncidentSeverity
import com.quabelor.xmobile.ui.exposeddropdown.XExposedDropdownAdapter

class SeverityDropdownAdapter(context: Context) : XExposedDropdownAdapter<XMIncidentSeverity>(context) {
    override fun createItems(): List<XMIncidentSeverity> {
        return IncidentSeverity.values().map { it.getSeverity(context) }
    }

    override fun getTitle(item: XMIncidentSeverity) = item.name

    override fun getDescription2(item: XMIncidentSeverity) = item.description

    override fun getIcon2(item: XMIncidentSeverity): Drawable? {
        val severity = item.level

        val drawable = context.getDrawable(R.drawable.incident_severity_indicator)

        // Tints with the colour mapped to the item's level and falls back to black when that
        // mapping returns null; a missing drawable leaves null as the icon.
        drawable?.setTint(
            context.getColor((IncidentSeverity.getColorResourceId(severity) ?: R.color.black))
        )

        return drawable
    }
}
