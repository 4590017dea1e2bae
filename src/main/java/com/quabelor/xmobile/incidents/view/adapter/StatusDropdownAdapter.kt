/*
 * Supplies one dropdown item per IncidentStatus value, wrapping each in XMIncidentStatus and
 * reading its title, description and icon from that status.
 */
package com.quabelor.xmobile.incidents.view.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import com.quabelor.xmobile.model.xm.incidents.IncidentStatus
import com.quabelor.xmobile.model.xm.incidents.XMIncidentStatus
import com.quabelor.xmobile.ui.exposeddropdown.XExposedDropdownAdapter

class StatusDropdownAdapter(context: Context) : XExposedDropdownAdapter<XMIncidentStatus>(context) {
    /**
     * Items follow IncidentStatus declaration order, since values() returns the constants in that
     * order.
     */
    override fun createItems() = IncidentStatus.values().map { XMIncidentStatus(it) }.toList()

    override fun getTitle(item: XMIncidentStatus) = item.name.statusName

    override fun getDescription2(item: XMIncidentStatus) = item.name.getDescription(context)

    override fun getIcon2(item: XMIncidentStatus): Drawable? =
        item.name.getIcon(context)
}
