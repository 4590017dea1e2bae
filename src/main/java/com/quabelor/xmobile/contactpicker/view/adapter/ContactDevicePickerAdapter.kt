/*
 * Adapter that lists devices, each paired with a flag, and draws every row with one device picker
 * layout. The base adapter gets the action callback. This class only picks the view holder and the
 * layout.
 */
package com.quabelor.xmobile.contactpicker.view.adapter

import androidx.databinding.ViewDataBinding

import com.quabelor.xmobile.model.devices.xmdevices.XMDevice

import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.ContactsDevicePickerListItemBinding
import com.quabelor.xmobile.ui.recyclerview.DataBindingRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback

class ContactDevicePickerAdapter(
    actionCallback: RecyclerViewItemActionCallback
) : DataBindingRecyclerViewAdapter<Pair<XMDevice, Boolean>, ContactDevicePickerViewHolder, ViewDataBinding>(actionCallback) {

    override fun createViewHolder(binding: ViewDataBinding): ContactDevicePickerViewHolder {
        // The cast relies on getViewType always returning this layout.
        return ContactDevicePickerViewHolder(binding as ContactsDevicePickerListItemBinding)
    }

    override fun getViewType(position: Int): Int {
        return R.layout.contacts_device_picker_list_item
    }
}
