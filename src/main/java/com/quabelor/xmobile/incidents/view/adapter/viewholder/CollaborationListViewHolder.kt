/*
 * Binds one collaboration asset into a data-bound list row. It works out the title and subtitle
 * text, then loads or resets the channel icon through Glide. It also wraps the join and share
 * callbacks so each receives this row's asset. All of this goes into a CollaborationListEntry that
 * is handed to the binding and applied at once.
 */
package com.quabelor.xmobile.incidents.view.adapter.viewholder

import android.content.Context
import com.bumptech.glide.Glide
import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.IncidentOverviewCollaborationListEntryBinding
import com.quabelor.xmobile.incidents.view.IncidentOverviewFragment
import com.quabelor.xmobile.incidents.view.model.CollaborationListEntry
import com.quabelor.xmobile.model.xm.incidents.XMIncidentAsset
import com.quabelor.xmobile.mvi.view.MviListViewHolder
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.GlideRequests

class CollaborationListViewHolder(
    private val binding: IncidentOverviewCollaborationListEntryBinding,
    private val context: Context,
    private val xSharedPreferencesManager: XSharedPreferencesManager,
    private val joinCallback: (collaboration: XMIncidentAsset) -> Unit,
    private val shareCallback: (collaboration: XMIncidentAsset) -> Unit
) : MviListViewHolder<XMIncidentAsset, IncidentOverviewCollaborationListEntryBinding>(binding) {

    override fun bind(model: XMIncidentAsset) {
        val collaboration = model
        // Keeps the bound asset on the root view, so code that holds only the view can get the
        // model back.
        binding.root.tag = collaboration

        // The sub type at ordinal 11 gets its subtitle built by IncidentOverviewFragment
        val titleText = if(collaboration.subType.ordinal == 11) {
            collaboration.name
        } else {
            collaboration.name
        }

        val subtitleText = if(collaboration.subType.ordinal == 11) {
            IncidentOverviewFragment.buildCollaborationDescription(context, collaboration)
        } else {
            collaboration.description
        }

        // A non-null iconUrl is appended to the current account's host to form the address Glide
        // loads.
        if(collaboration.iconUrl != null) {
            val iconUrl = xSharedPreferencesManager.getCurrentAccount()?.host + collaboration.iconUrl
            (Glide.with(itemView) as GlideRequests).load(iconUrl)
                .placeholder(R.drawable.ic_collaboration_placeholder)
                .into(binding.channelIcon)
        } else {
            // Clearing cancels any load still pending from an earlier bind of this recycled row,
            // which could otherwise replace the placeholder later.
            Glide.with(itemView).clear(binding.channelIcon)
            binding.channelIcon.setImageResource(R.drawable.ic_collaboration_placeholder)
        }

        // The lambdas capture this asset, so a click always reports the collaboration bound here,
        // even after other rows rebind.
        val entry = CollaborationListEntry(
            titleText,
            subtitleText,
            { joinCallback(collaboration) },
            { shareCallback(collaboration) }
        )

        binding.setEntry(entry)
        // Applies the new entry now rather than on the next frame, so a recycled row never shows
        // the previous asset's values.
        binding.executePendingBindings()
    }
}
