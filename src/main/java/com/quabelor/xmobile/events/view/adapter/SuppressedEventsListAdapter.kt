/*
 * Adapts a list of XMEventSuppression entries into rows that all use the
 * suppressed_event_list_item layout, each handled by a SuppressedEventsListViewHolder built from
 * its data binding.
 */
package com.quabelor.xmobile.events.view.adapter

import androidx.databinding.ViewDataBinding
import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.SuppressedEventListItemBinding
import com.quabelor.xmobile.events.view.adapter.viewholder.SuppressedEventsListViewHolder
import com.quabelor.xmobile.model.xm.eventsuppression.XMEventSuppression
import com.quabelor.xmobile.ui.recyclerview.DataBindingRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback

class SuppressedEventsListAdapter(
    actionCallback: RecyclerViewItemActionCallback
) : DataBindingRecyclerViewAdapter<XMEventSuppression, SuppressedEventsListViewHolder, ViewDataBinding>(actionCallback) {

    override fun createViewHolder(binding: ViewDataBinding): SuppressedEventsListViewHolder {
        // This cast throws ClassCastException for any other binding class; getViewType only ever
        // reports suppressed_event_list_item.
        val eventCommentsListItemBinding = binding as SuppressedEventListItemBinding
        return SuppressedEventsListViewHolder(eventCommentsListItemBinding)
    }

    override fun getViewType(position: Int): Int = R.layout.suppressed_event_list_item
}
