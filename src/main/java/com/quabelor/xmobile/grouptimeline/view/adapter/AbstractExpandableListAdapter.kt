/*
 * Flattens a list of groups, each with a variable number of child rows, into one RecyclerView list
 * of header and child rows that expands and collapses when a header is tapped. typeList is the
 * flat row model and sets the item count, parentPositions maps each group to its header row, and
 * expandedStates records which groups are open. populate rebuilds all three from items, and header
 * clicks insert or remove child rows and then renumber the headers. Subclasses supply child counts
 * and binding. A single group starts expanded and cannot collapse.
 */
package com.quabelor.xmobile.grouptimeline.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.quabelor.xmobile.R
import com.quabelor.xmobile.ui.recyclerview.BaseRecyclerViewAdapter

import java.util.Collections

abstract class AbstractExpandableListAdapter<T>(context: Context) : BaseRecyclerViewAdapter<T>(null) {

    private enum class Type(internal var value: Int) {
        PARENT(0), CHILD(1)
    }

    private val context: Context = context

    /**
     * One entry per visible row, in display order: a header for every group, and child rows only
     * for expanded groups.
     */
    private val typeList = mutableListOf<Type>()

    // Map of parent key (position in data list) to position
    // of expandable header row in view.
    private val parentPositions = mutableMapOf<Int, Int>()

    // Map of parent key (position in data list) to a boolean
    // for whether that child group is expanded or not.
    private val expandedStates = mutableMapOf<Int, Boolean>()

    /**
     * Placed after the field declarations so that typeList and both maps are already initialized
     * when populate runs. With exactly one item at this point, the abstract getChildCount is
     * called during construction, before subclass property initializers run.
     */
    init {
        populate()
    }

    override var items: List<T>
        get() = super.items
        set(value) {
            // Only a list that is not equal to the current one rebuilds the rows, and populate
            // also clears expandedStates, so every group that has a sibling goes back to
            // collapsed.
            if (super.items != value) {
                super.items = value
                populate()
            }
        }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            Type.PARENT.value -> {
                val view = LayoutInflater.from(getContext()).inflate(R.layout.group_timeline_header, viewGroup, false)
                // With only one group the header cannot collapse, so its expand icon is hidden.
                if (items.size == 1) {
                    view.findViewById<ImageView>(R.id.expand_collapse_icon).visibility = View.GONE
                }
                GroupTimelineExpandableAdapter.HeaderHolder(view)
            }

            Type.CHILD.value -> {
                val view = LayoutInflater.from(getContext()).inflate(R.layout.group_timeline_list_item, viewGroup, false)
                GroupTimelineExpandableAdapter.GroupEscalationViewHolder(view)
            }

            else -> error("Cannot create view holder for type: $viewType.")
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val type = typeList[position]

        val groupPosition = findGroupIndex(position, 34)
        when (type) {
            Type.PARENT -> {
                // The listener is replaced on every bind. The header's flat position and expanded
                // state are read at click time because expanding or collapsing other groups shifts
                // rows.
                viewHolder.itemView.setOnClickListener {
                    val basePosition = getFlatPosition(groupPosition)
                    val shouldExpand = !isExpanded(groupPosition)
                    if (shouldExpand) {
                        expandChildren(basePosition, groupPosition)
                        onExpandedChanged(viewHolder, true, groupPosition)
                    } else {
                        if (items.size > 1) {
                            collapseChildren(basePosition, groupPosition)
                            onExpandedChanged(viewHolder, false, groupPosition)
                        }
                    }
                }
                bindParentViewHolder(viewHolder, groupPosition)
            }

            Type.CHILD -> {
                // Example: with rows [P,P,C,C,P] and group 1 expanded, position 3 maps to group 1
                // with header row 1, so order is 3 - 1 - 1 = 1, the second child.
                val base = findGroupIndex(position, View.FOCUS_UP)
                val order = position - base - 1
                bindChildViewHolder(viewHolder, groupPosition, order)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val type = typeList[position]
        return type.value
    }

    override fun getItemCount(): Int {
        return typeList.size
    }

    private fun populate() {
        typeList.clear()
        parentPositions.clear()
        expandedStates.clear()

        // Three groups give [P,P,P] and {0:0, 1:1, 2:2}, all collapsed. One group with two
        // children gives [P,C,C], already expanded.
        for (index in 0 until items.size) {
            typeList.add(Type.PARENT)
            parentPositions[index] = typeList.size - 1
            if (items.size != 1) {
                expandedStates[index] = false
            } else {
                expandedStates[index] = true
                val childCount = getChildCount(index)
                typeList.addAll(Collections.nCopies(childCount, Type.CHILD))
            }
        }
    }

    /**
     * Renumbers headers in row order after rows change. For example, expanding group 1 of three,
     * with two children, turns {0:0,1:1,2:2} into {0:0,1:1,2:4}.
     */
    private fun rebuildParentPositions() {
        parentPositions.clear()

        var parentIndex = 0
        for ((index, type) in typeList.withIndex()) {
            if (type == Type.PARENT) {
                parentPositions[parentIndex++] = index
            }
        }
    }

    abstract fun getChildCount(groupPosition: Int): Int

    abstract fun bindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, position: Int)

    abstract fun bindParentViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int)

    abstract fun onExpandedChanged(holder: RecyclerView.ViewHolder, expanded: Boolean, groupPosition: Int)

    protected fun getContext(): Context {
        return context
    }

    /**
     * Throws if groupPosition is not a key that populate filled, that is, anything outside 0 until
     * items.size.
     */
    fun isExpanded(groupPosition: Int) = expandedStates[groupPosition]!!

    private fun getFlatPosition(groupPosition: Int) = parentPositions[groupPosition]!!

    // With direction 34 returns the group index of the row at position,
    // otherwise the flat position of that group's header row.
    private fun findGroupIndex(position: Int, direction: Int): Int {
        for (index in 0 until items.size) {
            val base = parentPositions[index]!!
            // The last group has no next header, so it takes any position that no earlier group
            // matched. The final 0 is reached only when items is empty.
            val maxIndex = parentPositions[index + 1] ?: return if (direction == 34) index else base
            if (base <= position && maxIndex > position) {
                return if (direction == 34) index else base
            }
        }
        return 0
    }

    private fun expandChildren(basePosition: Int, group: Int) {
        val firstChild = basePosition + 1
        // If child rows already follow the header, only the state is set, so no duplicate rows are
        // inserted.
        if (firstChild < typeList.size && typeList[firstChild] == Type.CHILD) {
            expandedStates[group] = true
            return
        }

        val childCount = getChildCount(group)
        for (index in 0 until childCount) {
            typeList.add(firstChild, Type.CHILD)
        }

        expandedStates[group] = true
        rebuildParentPositions()
        if (childCount > 0) {
            notifyItemRangeInserted(firstChild, childCount)
        }
    }

    private fun collapseChildren(basePosition: Int, group: Int) {
        var childCount = 0
        var firstChild = basePosition + 1
        // Removes consecutive child rows until the next header or the end of the list. firstChild
        // stays fixed because each removal shifts the following rows down onto it.
        while (firstChild < typeList.size) {
            val next = typeList[firstChild]
            if (next == Type.PARENT) {
                break
            } else {
                typeList.removeAt(firstChild)
                ++childCount
            }
        }

        expandedStates[group] = false
        rebuildParentPositions()
        if (childCount > 0) {
            notifyItemRangeRemoved(firstChild, childCount)
        }
    }
}
