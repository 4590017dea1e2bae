/*
 * Binds one response row of a tracking report. It turns an EventResponseStatistics into a
 * TrackingReportResponseEntry carrying response, count, weight and a color picked from the
 * contribution, and hands it to the data binding.
 */
package com.quabelor.xmobile.events.view.adapter.viewholder

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.TrackingReportResponseItemBinding
import com.quabelor.xmobile.events.view.model.TrackingReportResponseEntry
import com.quabelor.xmobile.model.tracking.EventResponseStatistics
import com.quabelor.xmobile.mvi.view.MviListViewHolder

import java.util.Locale

class TrackingReportViewHolder(
    private val binding: TrackingReportResponseItemBinding,
    private val drillDownClickListener: View.OnClickListener?
) : MviListViewHolder<EventResponseStatistics, TrackingReportResponseItemBinding>(binding) {

    private val context: Context = binding.root.context

    override fun bind(model: EventResponseStatistics) {
        drillDownClickListener?.let {
            // Tags the root with the response under R.string.response, so the shared drilldown
            // listener can tell which row was clicked.
            binding.root.setTag(R.string.response, model.response)
            binding.root.setOnClickListener(drillDownClickListener)
        }
        // A weight of zero or below is replaced by 2 before conversion to Int.
        val weight = (if (model.weight > 0) model.weight else 2).toInt()
        val response = model.response
        val count = model.count.toInt()
        // Contribution is matched case-insensitively; null or any other value falls back to pale
        // blue.
        val color = when(model.contribution?.lowercase(Locale.ROOT) ?: "") {
            "positive" -> ContextCompat.getColor(context, R.color.xLightGreen)
            "negative" -> ContextCompat.getColor(context, R.color.xPaleRed)
            "neutral" -> ContextCompat.getColor(context, R.color.xLightGrey)
            else -> ContextCompat.getColor(context, R.color.xPaleBlue)
        }

        val entry = TrackingReportResponseEntry(response, count, weight, color)

        binding.setEntry(entry)
        // Applies the binding right away, so the row shows the new entry within this bind call.
        binding.executePendingBindings()
    }
}
