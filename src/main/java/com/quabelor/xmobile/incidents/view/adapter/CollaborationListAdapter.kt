/*
 * Turns a list of XMIncidentAsset entries into collaboration rows that all share one entry layout.
 * Each created binding is wrapped in a CollaborationListViewHolder, together with the context, the
 * preferences manager and the join and share callbacks. The base adapter is given null, so it gets
 * no item action callback.
 */
package com.quabelor.xmobile.incidents.view.adapter

import android.content.Context
import androidx.databinding.ViewDataBinding
import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.IncidentOverviewCollaborationListEntryBinding
import com.quabelor.xmobile.incidents.view.adapter.viewholder.CollaborationListViewHolder
import com.quabelor.xmobile.model.xm.incidents.XMIncidentAsset
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.recyclerview.DataBindingRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback

/**
 * Implementation of [DataBindingRecyclerViewAdapter] to create a [CollaborationListViewHolder].
 */
class CollaborationListAdapter(
    private val context: Context,
    private val sharedPreferencesManager: XSharedPreferencesManager,
    actionCallback: RecyclerViewItemActionCallback?,
    private val joinCallback: (XMIncidentAsset) -> Unit,
    private val shareCallback: (XMIncidentAsset) -> Unit
) : DataBindingRecyclerViewAdapter<XMIncidentAsset, CollaborationListViewHolder, ViewDataBinding>(null) {

    override fun getViewType(position: Int): Int = R.layout.incident_overview_collaboration_list_entry

    /**
     * The cast holds because getViewType returns this entry layout for every position; any other
     * binding type would throw ClassCastException.
     */
    override fun createViewHolder(binding: ViewDataBinding): CollaborationListViewHolder =
        CollaborationListViewHolder(
            binding as IncidentOverviewCollaborationListEntryBinding,
            context,
            sharedPreferencesManager,
            joinCallback,
            shareCallback
        )
}
