/*
 * Binds the header of the suppressed event details list from its screen state: the date is
 * formatted with a fixed pattern such as "Mar 05 3:07 PM" and paired with the integration name.
 */
package com.quabelor.xmobile.events.view.adapter.viewholder

import com.quabelor.xmobile.databinding.SuppressedDetailsHeaderBinding
import com.quabelor.xmobile.events.view.model.SuppressedEventDetailsHeaderModel
import com.quabelor.xmobile.events.view.state.SuppressedEventDetailsState
import com.quabelor.xmobile.ui.recyclerview.ViewHolder
import java.text.SimpleDateFormat
import java.util.Locale

class SuppressedEventDetailsHeaderViewHolder(
    private val binding: SuppressedDetailsHeaderBinding
) : ViewHolder<SuppressedEventDetailsState>(binding.root) {

    /**
     * Locale.US keeps month and AM/PM names in English whatever the device language.
     */
    private val dateFormat = SimpleDateFormat("MMM dd h:mm a", Locale.US)

    override fun bind(model: SuppressedEventDetailsState) {
        binding.headerModel = SuppressedEventDetailsHeaderModel(
            eventDate = dateFormat.format(model.date),
            integration = model.integrationName
        )

        binding.executePendingBindings()
    }
}
