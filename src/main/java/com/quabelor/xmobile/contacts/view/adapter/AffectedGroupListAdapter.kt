/*
 * Supplies the layout and view holder that DataBindingRecyclerViewAdapter needs to show
 * AffectedGroup rows, with the action callback passed straight to the base class.
 */
package com.quabelor.xmobile.contacts.view.adapter

import android.content.Context
import androidx.databinding.ViewDataBinding
import com.quabelor.xmobile.R
import com.quabelor.xmobile.contacts.view.adapter.viewholder.AffectedGroupViewHolder
import com.quabelor.xmobile.databinding.AffectedGroupListItemBinding
import com.quabelor.xmobile.model.contact.AffectedGroup
import com.quabelor.xmobile.mvi.view.MviListViewHolder
import com.quabelor.xmobile.ui.recyclerview.DataBindingRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback

/**
 * List adapter for presenting affected group data in a list.
 */
class AffectedGroupListAdapter(
    context: Context,
    actionCallback: RecyclerViewItemActionCallback
) : DataBindingRecyclerViewAdapter<AffectedGroup, AffectedGroupViewHolder, AffectedGroupListItemBinding>(actionCallback)
{
    /**
     * Ignores the incoming view type and returns one layout resource id, so every row uses the
     * same affected-group layout.
     */
    override fun getViewType(viewType: Int): Int
    {
        return R.layout.affected_group_list_item
    }

    /**
     * Wraps the generated binding for that layout in the holder that fills it from an
     * AffectedGroup.
     */
    override fun createViewHolder(binding: AffectedGroupListItemBinding): AffectedGroupViewHolder
    {
        return AffectedGroupViewHolder(binding as AffectedGroupListItemBinding)
    }
}
