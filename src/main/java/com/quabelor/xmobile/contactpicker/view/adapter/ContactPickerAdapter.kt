/*
 * Adapter for recipient rows, each paired with a flag, with one layout for every row. It passes
 * null as the base adapter's callback and wires two callbacks itself in onBindViewHolder. A tap on
 * the row goes to actionCallback, and a tap on the details icon goes to detailsCallback. Both
 * receive the tapped view and the bound position.
 */
package com.quabelor.xmobile.contactpicker.view.adapter

import android.content.Context
import android.widget.ImageView

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.quabelor.xmobile.R
import com.quabelor.xmobile.contactpicker.ContactPickerFragment
import com.quabelor.xmobile.databinding.ContactsPickerListItemBinding
import com.quabelor.xmobile.model.xm.XMRecipient
import com.quabelor.xmobile.ui.recyclerview.DataBindingRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback

class ContactPickerAdapter (
    private val context: Context,
    private val options: ContactPickerFragment.ContactPickerOptions,
    private val actionCallback: RecyclerViewItemActionCallback,
    private val detailsCallback: RecyclerViewItemActionCallback
) : DataBindingRecyclerViewAdapter<Pair<XMRecipient, Boolean>, ContactPickerViewHolder, ViewDataBinding>(null) {
    override fun createViewHolder(binding: ViewDataBinding): ContactPickerViewHolder {
        return ContactPickerViewHolder(binding as ContactsPickerListItemBinding, context, options)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Listeners are set again on each bind. The captured position is the one from this bind,
        // so a row moved without a rebind reports its old position.
        holder.itemView.setOnClickListener { view -> actionCallback.onItemClick(view, position) }
        holder.itemView.findViewById<ImageView>(R.id.details_icon).setOnClickListener {
            view -> detailsCallback.onItemClick(view, position)
        }
        val viewHolder = holder as ContactPickerViewHolder
        val model = items.get(position) as Pair<XMRecipient, Boolean>
        // Calls bindRecipient directly rather than the holder's bind.
        viewHolder.bindRecipient(model)
    }

    override fun getViewType(position: Int): Int {
        return R.layout.contacts_picker_list_item
    }
}
