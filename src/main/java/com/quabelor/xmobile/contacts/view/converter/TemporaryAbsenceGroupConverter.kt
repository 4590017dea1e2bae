/*
 * Turns a TemporaryAbsenceGroup into display text: the all-groups label, the group names, or a
 * hint. context is lateinit and must be assigned before convert runs, or the first label lookup
 * throws.
 */
package com.quabelor.xmobile.contacts.view.converter

import android.content.Context
import com.quabelor.xmobile.R
import com.quabelor.xmobile.contacts.view.model.TemporaryAbsenceGroup
import com.quabelor.xmobile.ui.converter.Converter

class TemporaryAbsenceGroupConverter : Converter<Any, Any>
{
    lateinit var context: Context

    override fun convert(item: Any?): Any?
    {
        val groupsSet = item as TemporaryAbsenceGroup?
        val groupStr: String

        // The flag is checked first, so it wins even when the map has entries; a null item falls
        // through to the hint, and a non-null item of another type fails the cast.
        if (groupsSet != null && groupsSet.allGroupsSelected)
        {
            groupStr = context.getString(R.string.absence_all_groups)
        }
        else if (groupsSet != null && groupsSet.groupMap != null && !groupsSet.groupMap.isEmpty())
        {
            // Names are joined with a bare comma, unlike the list rows.
            return groupsSet.groupMap?.values?.joinToString(",")
        }
        else
        {
            groupStr = context.getString(R.string.group_hint)
        }

        return groupStr
    }
}
