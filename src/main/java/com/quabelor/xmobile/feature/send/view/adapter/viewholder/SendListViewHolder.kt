/*
 * Turns one item of a supported model type into a SendListEntry and hands it to the data-bound
 * send list row. bind picks an icon, an optional star drawable and the texts from the item's
 * runtime type, then pushes the entry into the binding and flushes it. The Context is used only to
 * load drawables.
 */
package com.quabelor.xmobile.feature.send.view.adapter.viewholder

import android.content.Context

import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.SendListEntryBinding
import com.quabelor.xmobile.feature.send.view.model.SendListEntry
import com.quabelor.xmobile.model.StarrableItem
import com.quabelor.xmobile.model.StarredForm
import com.quabelor.xmobile.model.form.Form
import com.quabelor.xmobile.model.scenario.Scenario
import com.quabelor.xmobile.model.workflow.Workflow
import com.quabelor.xmobile.mvi.view.MviListViewHolder

/**
 * ViewHolder for Send tab. Binds a model to a send list entry view.
 *
 * @param M Data type of the model.
 */
class SendListViewHolder<M>(private val binding: SendListEntryBinding, private val context: Context) : MviListViewHolder<M, SendListEntryBinding>(binding) {
    /**
     * Type checks run top to bottom, so an item that matches an earlier branch never reaches a
     * later one. An item of no listed type sets nothing, and the row keeps the entry it was last
     * bound to.
     */
    override fun bind(data: M) {
        when (data) {
            is Workflow -> {
                val icon = context.getDrawable(R.drawable.icon_workflows)
                val starred = if (data.isStarred) context.getDrawable(R.drawable.icon_starred_list_star) else null
                val entry = SendListEntry(icon, starred, null, data.name, data.description, data.isHeader, true)
                binding.setSendListEntry(entry)
            }

            is Scenario -> {
                // A scenario with a null or empty id gets the forms icon. For example, id "" gives
                // icon_forms and id "42" gives icon_scenarios.
                val icon = if (data.id.isNullOrEmpty()) context.getDrawable(R.drawable.icon_forms) else context.getDrawable(R.drawable.icon_scenarios)
                val starred = if (data.isStarred) context.getDrawable(R.drawable.icon_starred_list_star) else null
                val entry = SendListEntry(icon, starred, "Form: ${data.form?.name}", data.name, data.description, data.isHeader, data.isDrillDown)
                binding.setSendListEntry(entry)
            }

            is Form -> {
                val icon = context.getDrawable(R.drawable.icon_forms)
                val starred = if (data.isStarred) context.getDrawable(R.drawable.icon_starred_list_star) else null
                val entry = SendListEntry(icon, starred, "Workflow: ${data.plan?.name}", data.name, data.description, data.isHeader, data.isDrillDown)
                binding.setSendListEntry(entry)
            }

            is StarrableItem -> {
                val icon = when (data) {
                    is StarredForm -> context.getDrawable(R.drawable.icon_forms)
                    else -> context.getDrawable(R.drawable.icon_scenarios)
                }
                val starred = context.getDrawable(R.drawable.icon_starred_list_star)
                // True only when id, description and communicationPlanName are all null. It fills
                // the slot where the other branches pass isHeader.
                val hideDetails = data.id == null && data.description == null && data.communicationPlanName == null
                val entry = SendListEntry(icon, starred, data.communicationPlanName, data.name, data.description, hideDetails, false)
                binding.setSendListEntry(entry)
            }
        }
        // Applies the new entry now rather than on the next frame, so a recycled row does not
        // briefly show the previous item.
        binding.executePendingBindings()
    }
}
