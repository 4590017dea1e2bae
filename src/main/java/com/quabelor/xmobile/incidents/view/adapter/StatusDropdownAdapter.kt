package com.quabelor.xmobile.incidents.view.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import com.quabelor.xmobile.model.xm.incidents.IncidentStatus
import com.quabelor.xmobile.model.xm.incidents.XMIncidentStatus
import com.quabelor.xmobile.ui.exposeddropdown.XExposedDropdownAdapter

class StatusDropdownAdapter(context: Context) : XExposedDropdownAdapter(context) {
    /**
     * One entry per IncidentStatus, in enum declaration order.
     */
    override fun createItems() = IncidentStatus.values().map { XMIncidentStatus(it) }.toList()

    /**
     * Title, description and icon all come from the wrapped enum value.
     */
    override fun getTitle(item: Any) = (item as XMIncidentStatus).name.statusName

    override fun getDescription(item: Any) = (item as XMIncidentStatus).name.getDescription(context)

    override fun getIcon(item: Any): Drawable? =
        (item as XMIncidentStatus).name.getIcon(context)
}
