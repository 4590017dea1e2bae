/*
 * Fills one device row from a device and a flag. The flag picks a checkmark or a grey plus icon,
 * and the device supplies the name and description text.
 */
package com.quabelor.xmobile.contactpicker.view.adapter

import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.ContactsDevicePickerListItemBinding
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.mvi.view.MviListViewHolder

class ContactDevicePickerViewHolder(
    private val binding: ContactsDevicePickerListItemBinding
) : MviListViewHolder<Pair<XMDevice, Boolean>, ContactsDevicePickerListItemBinding>(binding) {

    override fun bind(model: Pair<XMDevice, Boolean>) {
        val device = model
        // The root tag is set to the device owner, not the device.
        binding.root.tag = device.first.owner
        if(device.second) {
            binding.iconView.setImageResource(R.drawable.ic_checkmark)
            // The drawable id is also stored as the icon's tag, so the icon now shown can be read
            // back from the view.
            binding.iconView.tag = R.drawable.ic_checkmark
        } else {
            binding.iconView.setImageResource(R.drawable.ic_circle_plus_grey)
            binding.iconView.tag = R.drawable.ic_circle_plus_grey
        }
        binding.descriptionView.text = device.first.name
        binding.detailView.text = device.first.description
        // Applies the binding changes at once rather than on the next frame.
        binding.executePendingBindings()
    }
}
