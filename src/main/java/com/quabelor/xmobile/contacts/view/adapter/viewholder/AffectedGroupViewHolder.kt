/*
 * Fills one affected-group row by turning an AffectedGroup into a display entry holding its target
 * name and selection flag.
 */
package com.quabelor.xmobile.contacts.view.adapter.viewholder

import com.quabelor.xmobile.contacts.view.model.AffectedGroupListEntry
import com.quabelor.xmobile.databinding.AffectedGroupListItemBinding
import com.quabelor.xmobile.model.contact.AffectedGroup
import com.quabelor.xmobile.mvi.view.MviListViewHolder

class AffectedGroupViewHolder(
    private val binding: AffectedGroupListItemBinding
) : MviListViewHolder<AffectedGroup, AffectedGroupListItemBinding>(binding)
{
    override fun bind(model: AffectedGroup){
        val affectedGroup = model as AffectedGroup

        val entry = AffectedGroupListEntry(affectedGroup.targetName, affectedGroup.selected)
        binding.item = entry
        // Pending bindings run at once, so a recycled row shows the new entry before it is drawn
        // rather than on a later frame.
        binding.executePendingBindings()
    }
}
