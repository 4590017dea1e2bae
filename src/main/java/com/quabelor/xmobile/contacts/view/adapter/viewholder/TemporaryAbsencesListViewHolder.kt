/*
 * Formats one temporary absence for a list row. The dates become either a single day or a
 * start–end range, and the groups become either a comma list or an all-groups label. Both strings
 * go into a TemporaryAbsencesListEntry that is set on the row's binding.
 */
package com.quabelor.xmobile.contacts.view.adapter.viewholder

import android.content.Context
import com.quabelor.xmobile.R
import com.quabelor.xmobile.contacts.view.model.TemporaryAbsencesListEntry
import com.quabelor.xmobile.databinding.ContactTempAbsencesListItemBinding
import com.quabelor.xmobile.model.contact.ContactTemporaryAbsence
import com.quabelor.xmobile.mvi.view.MviListViewHolder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TemporaryAbsencesListViewHolder(
    private val binding: ContactTempAbsencesListItemBinding,
    private val context: Context
) : MviListViewHolder<ContactTemporaryAbsence, ContactTempAbsencesListItemBinding>(binding)
{
    /**
     * Pattern gives a month abbreviation, a two-digit day and a four-digit year, with English
     * month names whatever the device locale.
     */
    private val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.US)

    /**
     * Clears the time of day in the default time zone, so two instants on the same calendar day
     * compare equal.
     */
    private fun truncateToDay(date: Date): Date
    {
        val cal = Calendar.getInstance()
        cal.time = date
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal.time
    }

    override fun bind(model: ContactTemporaryAbsence)
    {
        val absence = model as ContactTemporaryAbsence

        val startDateTrunc = truncateToDay(absence.startDate)
        val endDateTrunc = truncateToDay(absence.endDate)
        val startDateStr = dateFormat.format(absence.startDate)
        // An absence starting at 09:00 and ending at 17:00 on the same day shows one date; if the
        // end falls on a later day, both dates are shown.
        val dateStr =
            if (startDateTrunc == endDateTrunc)
                startDateStr
            else
            {
                val endDateStr = dateFormat.format(absence.endDate)
                "$startDateStr - $endDateStr"
            }

        // Stays the all-groups label when groups is null or its map is null or empty; otherwise
        // the map's values are joined with a comma and a space.
        var groupStr = context.getString(R.string.absence_all_groups)
        absence.groups?.let {
            if (it.groupMap != null && !it.groupMap.isEmpty())
            {
                groupStr = it.groupMap.values.joinToString(", ")
            }
        }

        val entry = TemporaryAbsencesListEntry(dateStr, groupStr)
        binding.setEntry(entry)
        binding.executePendingBindings()
    }
}
