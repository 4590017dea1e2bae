/*
 * Tells DiffUtil how two XMEventAnnotation lists differ: an annotation keeps its identity through
 * its id, and it counts as changed when equality with its old value fails.
 */
package com.quabelor.xmobile.events.view.adapter

import androidx.recyclerview.widget.DiffUtil
import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotation

class EventCommentsListDiffCallback(
    private val oldList: List<XMEventAnnotation>,
    private val newList: List<XMEventAnnotation>
) :
    DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Matching ids mean the same comment, even if its fields were edited.
        return newList[newItemPosition].id == oldList[oldItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Runs only for pairs whose ids matched, and decides whether that row needs rebinding.
        return newList[newItemPosition] == oldList[oldItemPosition]
    }
}
