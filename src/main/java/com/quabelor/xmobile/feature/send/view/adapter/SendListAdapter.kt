/*
 * Creates data-bound rows for the send lists, each wrapped in a SendListViewHolder over a
 * SendListEntryBinding.
 */
package com.quabelor.xmobile.feature.send.view.adapter

import android.content.Context
import androidx.databinding.ViewDataBinding
import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.SendListEntryBinding
import com.quabelor.xmobile.feature.send.view.adapter.viewholder.SendListViewHolder
import com.quabelor.xmobile.mvi.view.MviListViewHolder
import com.quabelor.xmobile.ui.recyclerview.DataBindingRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback

class SendListAdapter<M>(private val context: Context, actionCallback: RecyclerViewItemActionCallback) : DataBindingRecyclerViewAdapter<M, SendListViewHolder<M>, SendListEntryBinding>(actionCallback) {
    /**
     * Every position reports the send_list_entry layout id as its view type, so only one kind of
     * row is ever built.
     */
    override fun getViewType(position: Int): Int = R.layout.send_list_entry

    override fun createViewHolder(binding: SendListEntryBinding): SendListViewHolder<M> {
        val sendListEntryBinding = binding as SendListEntryBinding
        // Each holder receives the adapter's context along with its binding.
        return SendListViewHolder(sendListEntryBinding, context)
    }
}
