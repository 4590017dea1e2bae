/*
 * Base adapter that holds a list of items and reports its size as the item count. When a callback
 * is given, it also reports clicks on a bound row along with that row's position.
 */
package com.quabelor.xmobile.ui.recyclerview

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Base class for all RecyclerView.Adapters
 */

abstract class BaseRecyclerViewAdapter<M>(
	private val actionCallback: RecyclerViewItemActionCallback?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning a new list redraws every row at once.
     */
    open var items: List<M> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    open fun isEmpty2(): Boolean {
        return items.isEmpty()
    }

	override fun getItemCount(): Int {
		return items.size
	}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (actionCallback != null) {
            holder.itemView.setOnClickListener { view: View -> actionCallback.onItemClick(view, position) }
        }
    }

    override fun getItemViewType(position: Int) = 0
}
