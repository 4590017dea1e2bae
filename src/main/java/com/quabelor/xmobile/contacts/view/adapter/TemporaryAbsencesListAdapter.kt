/*
 * Supplies the layout and view holder that DataBindingRecyclerViewAdapter uses to show
 * ContactTemporaryAbsence rows. The context is kept so it can be handed to each view holder, and
 * the action callback goes to the base class.
 */
package com.quabelor.xmobile.contacts.view.adapter

import android.content.Context
import androidx.databinding.ViewDataBinding
import com.quabelor.xmobile.R
import com.quabelor.xmobile.contacts.view.adapter.viewholder.TemporaryAbsencesListViewHolder
import com.quabelor.xmobile.databinding.ContactTempAbsencesListItemBinding
import com.quabelor.xmobile.model.contact.ContactTemporaryAbsence
import com.quabelor.xmobile.mvi.view.MviListViewHolder
import com.quabelor.xmobile.ui.recyclerview.DataBindingRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback

/**
 * List adapter for showing temporary absences.
 */
class TemporaryAbsencesListAdapter(
    private val context: Context,
    actionCallback: RecyclerViewItemActionCallback
) : DataBindingRecyclerViewAdapter<ContactTemporaryAbsence, TemporaryAbsencesListViewHolder, ContactTempAbsencesListItemBinding>(actionCallback)
{
    /**
     * Every view type maps to the single temporary-absence row layout.
     */
    override fun getViewType(viewType: Int): Int
    {
        return R.layout.contact_temp_absences_list_item
    }

    /**
     * Each holder gets the adapter's context so that its bind can resolve string resources for the
     * groups label.
     */
    override fun createViewHolder(binding: ContactTempAbsencesListItemBinding): TemporaryAbsencesListViewHolder
    {
        return TemporaryAbsencesListViewHolder(binding as ContactTempAbsencesListItemBinding, context)
    }
}
