/*
 * Holds the device picker's list state: loading, error and data go to the simple list base, and
 * each Boolean in data marks whether its device is selected.
 */
package com.quabelor.xmobile.contactpicker.view.state

import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState

data class ContactDevicePickerState(
    override val loading: Boolean = false,
    override val error: Throwable? = null,
    override val data: List<Pair<XMDevice, Boolean>> = emptyList(),
    val selections: List<XMDevice> = emptyList()
) : SimpleMviListState<Pair<XMDevice, Boolean>>(loading, error, data)
