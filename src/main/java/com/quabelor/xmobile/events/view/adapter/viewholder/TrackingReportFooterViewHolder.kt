/*
 * Holds a footer view for a RecyclerView list and adds no binding logic.
 */
package com.quabelor.xmobile.events.view.adapter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TrackingReportFooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
