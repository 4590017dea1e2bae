/*
 * Binds one suppressed event to a list row, showing when it was suppressed in the US-locale
 * pattern "MMM dd h:mm a" next to the matched integration's name, which may be null.
 */
package com.quabelor.xmobile.events.view.adapter.viewholder

import com.quabelor.xmobile.databinding.SuppressedEventListItemBinding
import com.quabelor.xmobile.events.view.model.SuppressedEventListEntry
import com.quabelor.xmobile.model.xm.eventsuppression.XMEventSuppression
import com.quabelor.xmobile.mvi.view.MviListViewHolder
import java.text.SimpleDateFormat
import java.util.Locale

class SuppressedEventsListViewHolder(private val binding: SuppressedEventListItemBinding) :
    MviListViewHolder<XMEventSuppression, SuppressedEventListItemBinding>(binding) {

    private val dateFormat = SimpleDateFormat("MMM dd h:mm a", Locale.US)

    override fun bind(model: XMEventSuppression) {
        val item = model as XMEventSuppression
        // The matched event id is written to the row's tag on every bind, so a recycled row never
        // keeps another item's id.
        binding.root.tag = item.match.id
        binding.listEntry = SuppressedEventListEntry(
            eventDate = dateFormat.format(item.at),
            integration = item.match.integration?.name
        )
        binding.executePendingBindings()
    }
}
