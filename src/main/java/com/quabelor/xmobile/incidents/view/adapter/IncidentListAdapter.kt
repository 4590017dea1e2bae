/*
 * Binds XMIncident items to rows of a single entry layout, building an IncidentListViewHolder for
 * each binding and handing the action callback to the base adapter.
 */
package com.quabelor.xmobile.incidents.view.adapter

import android.content.Context
import androidx.databinding.ViewDataBinding
import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.IncidentListEntryBinding
import com.quabelor.xmobile.incidents.view.adapter.viewholder.IncidentListViewHolder
import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.ui.recyclerview.DataBindingRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback

/**
 * Implementation of [DataBindingRecyclerViewAdapter] to create a [IncidentListViewHolder].
 */
class IncidentListAdapter(
    private val context: Context,
    actionCallback: RecyclerViewItemActionCallback
) : DataBindingRecyclerViewAdapter<XMIncident, IncidentListViewHolder, ViewDataBinding>(actionCallback) {

    override fun getViewType(position: Int): Int = R.layout.incident_list_entry

    /**
     * The cast holds only because getViewType returns incident_list_entry for all positions; a
     * different layout would throw ClassCastException here.
     */
    override fun createViewHolder(binding: ViewDataBinding): IncidentListViewHolder =
        IncidentListViewHolder(binding as IncidentListEntryBinding, context)
}
