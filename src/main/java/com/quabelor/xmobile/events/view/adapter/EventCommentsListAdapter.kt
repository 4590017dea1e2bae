/*
 * Adapts a list of XMEventAnnotation comments into rows that all use the event_comment_list_item
 * layout and EventCommentsListViewHolder. updateList diffs the current items against the new list
 * and then dispatches only the resulting changes to the adapter.
 */
package com.quabelor.xmobile.events.view.adapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.EventCommentListItemBinding
import com.quabelor.xmobile.events.view.adapter.viewholder.EventCommentsListViewHolder
import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotation
import com.quabelor.xmobile.ui.recyclerview.DataBindingRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback

class EventCommentsListAdapter(
    actionCallback: RecyclerViewItemActionCallback
) : DataBindingRecyclerViewAdapter<XMEventAnnotation, EventCommentsListViewHolder, ViewDataBinding>(actionCallback) {
    /**
     * Starts empty, so the first updateList reports every new comment as an insertion.
     */
    override var items: List<XMEventAnnotation> = emptyList()

    override fun createViewHolder(binding: ViewDataBinding): EventCommentsListViewHolder {
        // This cast throws ClassCastException for any other binding class, since only one view
        // type exists.
        val eventCommentsListItemBinding = binding as EventCommentListItemBinding
        return EventCommentsListViewHolder(eventCommentsListItemBinding)
    }

    override fun getViewType(position: Int): Int {
        return R.layout.event_comment_list_item
    }

    fun updateList(newList: List<XMEventAnnotation>) {
        // The diff must be computed while items still holds the old list. Move detection is on, so
        // reordered comments animate as moves.
        val diffUtilResult = DiffUtil.calculateDiff(
            EventCommentsListDiffCallback(
                oldList = items,
                newList = newList
            ),
            true
        )

        // Items are replaced before dispatching, so rows rebound by the dispatched updates read
        // the new list.
        items = newList
        diffUtilResult.dispatchUpdatesTo(this)
    }
}
