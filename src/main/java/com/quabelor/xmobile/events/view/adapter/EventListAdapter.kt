/*
 * Adapts a list of XMEvent entries into rows that all use the event_list_entry layout. Each row
 * gets an EventListViewHolder built from the data binding and the Context given to the adapter.
 */
package com.quabelor.xmobile.events.view.adapter

import android.content.Context
import androidx.databinding.ViewDataBinding
import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.EventListEntryBinding
import com.quabelor.xmobile.events.view.adapter.viewholder.EventListViewHolder
import com.quabelor.xmobile.model.xm.XMEvent
import com.quabelor.xmobile.ui.recyclerview.DataBindingRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback

class EventListAdapter(
    private val context: Context,
    actionCallback: RecyclerViewItemActionCallback
) : DataBindingRecyclerViewAdapter<XMEvent, EventListViewHolder, ViewDataBinding>(actionCallback) {

    override fun createViewHolder(binding: ViewDataBinding): EventListViewHolder {
        // This cast throws ClassCastException for any other binding class; getViewType only ever
        // reports event_list_entry.
        val eventListBinding = binding as EventListEntryBinding
        // The adapter's own Context is passed on, so every holder uses the same one.
        return EventListViewHolder(
            binding = eventListBinding,
            context = context
        )
    }

    override fun getViewType(position: Int): Int = R.layout.event_list_entry
}
