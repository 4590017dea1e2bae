/*
 * Lays out a tracking report as a header row, one row per EventResponseStatistics entry, and a
 * footer row. setState stores the state and copies its data into items. The header gets the event
 * title and the three click listeners, and it sets up its progress bar from the state and
 * lifecycleOwner. Response rows bind one statistics entry each and share the optional drill-down
 * listener.
 */
package com.quabelor.xmobile.events.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.TrackingReportHeaderBinding
import com.quabelor.xmobile.databinding.TrackingReportResponseItemBinding
import com.quabelor.xmobile.events.view.adapter.viewholder.TrackingReportFooterViewHolder
import com.quabelor.xmobile.events.view.adapter.viewholder.TrackingReportHeaderViewHolder
import com.quabelor.xmobile.events.view.adapter.viewholder.TrackingReportViewHolder
import com.quabelor.xmobile.events.view.state.TrackingReportState
import com.quabelor.xmobile.model.tracking.EventResponseStatistics
import com.quabelor.xmobile.ui.recyclerview.BaseRecyclerViewAdapter

class TrackingReportAdapter(
    context: Context,
    private val eventTitle: String?,
    private val suppressionsClickListener: View.OnClickListener,
    private val commentsClickListener: View.OnClickListener,
    private val drillDownClickListener: View.OnClickListener?
) : BaseRecyclerViewAdapter<EventResponseStatistics>(
    actionCallback = null
) {
    /**
     * Must be assigned before a header row is bound, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    private var state: TrackingReportState? = null
    fun setState(state: TrackingReportState?) {
        this.state = state
        // A null state leaves the previous items in place.
        state?.let {
            items = it.data
        }
    }

    override fun getItemCount(): Int {
        // There is one header and one footer only when data exists. For example, three entries
        // give five rows, and none give zero.
        return if (items.isNotEmpty()) {
            items.size + 2
        } else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            R.layout.tracking_report_header
        } else if (position == items.size + 1) {
            R.layout.tracking_report_footer
        } else {
            R.layout.tracking_report_response_item
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The footer holder matches neither branch, so it is never bound.
        if (holder is TrackingReportHeaderViewHolder) {
            // Without a state, the header's progress bar is not set up.
            state?.let {
                holder.setupProgressBar(it, lifecycleOwner)
            }
        } else if (holder is TrackingReportViewHolder) {
            // Position 1 reads items[0], because the header takes position 0.
            holder.bind(items[position - 1])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            R.layout.tracking_report_header -> {
                TrackingReportHeaderViewHolder(
                    binding = TrackingReportHeaderBinding.inflate(inflater, parent, false),
                    eventTitle,
                    drillDownClickListener,
                    commentsClickListener,
                    suppressionsClickListener
                )
            }
            R.layout.tracking_report_footer -> {
                // The view type is the layout id itself, so it is inflated directly without a
                // binding.
                TrackingReportFooterViewHolder(inflater.inflate(viewType, parent, false))
            }
            else -> {
                // The drill-down listener may be null; the same value also goes to the header.
                TrackingReportViewHolder(
                    binding = TrackingReportResponseItemBinding.inflate(inflater, parent, false),
                    drillDownClickListener
                )
            }
        }
    }
}
