/*
 * Lists the data pairs of a SuppressedEventDetailsState below a single header row. setState stores
 * the state and copies its data into items. The header row binds the whole state, and each
 * following row binds one pair.
 */
package com.quabelor.xmobile.events.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.SuppressedDetailsHeaderBinding
import com.quabelor.xmobile.databinding.SuppressedDetailsListItemBinding
import com.quabelor.xmobile.events.view.adapter.viewholder.SuppressedEventDetailsHeaderViewHolder
import com.quabelor.xmobile.events.view.adapter.viewholder.SuppressedEventDetailsViewHolder
import com.quabelor.xmobile.events.view.state.SuppressedEventDetailsState
import com.quabelor.xmobile.ui.recyclerview.BaseRecyclerViewAdapter

class SuppressedEventDetailsAdapter(
    private val context: Context
) : BaseRecyclerViewAdapter<Pair<String, Any?>>(
    actionCallback = null
) {
    /**
     * Kept so the header can be bound with the whole state, not just its data list.
     */
    private var state: SuppressedEventDetailsState? = null

    fun setState(state: SuppressedEventDetailsState?) {
        this.state = state
        // A null state leaves the previous items in place.
        state?.let {
            items = it.data
        }
    }

    override fun getItemCount(): Int {
        // The header is counted only when there is data. For example, three pairs give four rows,
        // and an empty list gives none at all.
        return if (items.isNotEmpty()) {
            items.size + 1
        } else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            R.layout.suppressed_details_header
        } else {
            R.layout.suppressed_details_list_item
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The holder type follows from the view type chosen in getItemViewType.
        if (holder is SuppressedEventDetailsHeaderViewHolder) {
            // With no state, the header is left unbound.
            state?.let(holder::bind)
        } else if (holder is SuppressedEventDetailsViewHolder) {
            // Row positions are shifted past the header, so positions 1 to 3 read items 0 to 2.
            holder.bind(items[position - 1])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Any view type other than the header becomes a detail row holder.
        return when(viewType) {
            R.layout.suppressed_details_header -> {
                SuppressedEventDetailsHeaderViewHolder(
                    binding = SuppressedDetailsHeaderBinding.inflate(inflater, parent, false)
                )
            } else ->  {
                SuppressedEventDetailsViewHolder(
                    binding = SuppressedDetailsListItemBinding.inflate(inflater, parent, false),
                    context = context
                )
            }
        }
    }
}
