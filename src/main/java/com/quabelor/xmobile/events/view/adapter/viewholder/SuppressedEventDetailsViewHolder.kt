/*
 * Renders one key and value from a suppressed event's details as a titled row. Four known
 * datapoint keys map to localized titles and any other key is shown as it is; the value is
 * formatted by its runtime type.
 */
package com.quabelor.xmobile.events.view.adapter.viewholder

import android.content.Context
import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.SuppressedDetailsListItemBinding
import com.quabelor.xmobile.events.view.model.SuppressedEventDetailsEntry
import com.quabelor.xmobile.model.xm.XMEventPriority
import com.quabelor.xmobile.mvi.view.MviListViewHolder

class SuppressedEventDetailsViewHolder(
    private val binding: SuppressedDetailsListItemBinding,
    private val context: Context
) : MviListViewHolder<Pair<String, Any?>, SuppressedDetailsListItemBinding>(binding) {

    override fun bind(model: Pair<String, Any?>) {
        val item = model
        // Booleans pick the true or false string, priorities a localized level name, and lists are
        // joined with commas. Maps show only their values in iteration order, so a map of a to X
        // and b to Y reads "X > Y". Anything else uses toString, which gives the text null for a
        // null value.
        binding.detailsEntry = SuppressedEventDetailsEntry(
            title = when (item.first) {
                "com.quabelor.mobile.datapoint.filter" -> context.getString(R.string.suppressed_event_detail_rule)
                "com.quabelor.mobile.datapoint.recipients" -> context.getString(R.string.suppressed_event_detail_recipients)
                "com.quabelor.mobile.datapoint.priority" -> context.getString(R.string.suppressed_event_detail_priority)
                "com.quabelor.mobile.datapoint.initiator" -> context.getString(R.string.suppressed_event_detail_initiator)
                else -> item.first
            },

            value = when (item.second) {
                is Boolean -> if (item.second as Boolean) context.getString(R.string.suppressed_event_boolean_true) else context.getString(
                    R.string.suppressed_event_boolean_false
                )
                is XMEventPriority -> when (item.second as XMEventPriority) {
                    // This when over the enum lists LOW, MEDIUM and HIGH with no else branch, so
                    // it must stay exhaustive if a priority is added.
                    XMEventPriority.LOW -> context.getString(R.string.suppressed_event_priority_low)
                    XMEventPriority.MEDIUM -> context.getString(R.string.suppressed_event_priority_medium)
                    XMEventPriority.HIGH -> context.getString(R.string.suppressed_event_priority_high)
                }
                is List<*> -> (item.second as List<String>).joinToString(", ")
                is Map<*, *> -> (item.second as Map<String, String>).entries.joinToString(" > ") { it.value.toString() }
                else -> item.second.toString()
            }
        )

        binding.executePendingBindings()
    }
}
