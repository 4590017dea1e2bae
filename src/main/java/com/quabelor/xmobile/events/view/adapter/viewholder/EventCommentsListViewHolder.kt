/*
 * Shows one event comment in a list row whose text can expand and collapse, keeping each comment's
 * expanded state across rebinds. The listener registered at construction adds or removes the text
 * view's tag in a set shared by every holder, and flips the expanded flag on the bound entry. bind
 * stores the comment id as that tag before building the entry, so the listener and the lookup key
 * on the same id.
 */
package com.quabelor.xmobile.events.view.adapter.viewholder

import at.blogc.android.views.ExpandableTextView
import com.quabelor.xmobile.databinding.EventCommentListItemBinding
import com.quabelor.xmobile.events.view.model.EventCommentListEntry
import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotation
import com.quabelor.xmobile.mvi.view.MviListViewHolder
import com.quabelor.xmobile.utils.MiscUtil
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class EventCommentsListViewHolder(private val binding: EventCommentListItemBinding) : MviListViewHolder<XMEventAnnotation, EventCommentListItemBinding>(binding) {

    companion object {
        // Ids of the comments currently expanded, shared so the state survives view recycling
        private val expandedTags = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    }

    init {
        binding.expandableText.addOnExpandListener(object : ExpandableTextView.OnExpandListener {
            override fun onExpand(view: ExpandableTextView) {
                expandedTags.add(view.tag as String)
                binding.entry = binding.entry?.withExpanded(true)
            }

            override fun onCollapse(view: ExpandableTextView) {
                expandedTags.remove(view.tag as String)
                binding.entry = binding.entry?.withExpanded(false)
            }
        })
    }

    override fun bind(model: XMEventAnnotation) {
        val comment = model as XMEventAnnotation
        binding.expandableText.tag = comment.id
        val view = binding.root
        val timestamp = MiscUtil.formatTimestamp(view.context, comment.created.time)
        val author = String.format(
            "%s %s", comment.author.firstName,
            comment.author.lastName
        )
        binding.entry =
            EventCommentListEntry(
                timestamp, author, comment.comment,
                expandedTags.contains(binding.expandableText.tag as String)
            )
        binding.executePendingBindings()
    }

}
