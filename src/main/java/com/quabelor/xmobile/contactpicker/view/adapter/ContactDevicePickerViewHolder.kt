package com.quabelor.xmobile.contactpicker.view.adapter

import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.ContactsDevicePickerListItemBinding
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.mvi.view.MviListViewHolder

class ContactDevicePickerViewHolder(
    private val binding: ContactsDevicePickerListItemBinding
) : MviListViewHolder(binding) {

    override fun bind(model: Any) {
        // Anything but a Pair throws here; wrong element types fail only when first used.
        val device = model as Pair<XMDevice, Boolean>
        // The root tag holds the device owner, not the device.
        binding.root.tag = device.first.owner
        // True shows a checkmark; the icon tag mirrors the drawable so it can be read back.
        if(device.second) {
            binding.recipientIcon.setImageResource(R.drawable.ic_checkmark)
            binding.recipientIcon.tag = R.drawable.ic_checkmark
        } else {
            binding.recipientIcon.setImageResource(R.drawable.ic_circle_plus_grey)
            binding.recipientIcon.tag = R.drawable.ic_circle_plus_grey
        }
        binding.recipientDescription.text = device.first.name
        binding.recipientDetail.text = device.first.description
        binding.executePendingBindings()
    }
}
