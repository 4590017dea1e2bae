/*
 * Declares the two actions a device picker screen sends: loading a user's devices with a
 * preselection, and clicking a device.
 */
package com.quabelor.xmobile.contactpicker.view.intent

import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class ContactDevicePickerIntent: MviIntent {
  data class Load(val userId: String, val selectedDevices: List<XMDevice>) : ContactDevicePickerIntent()
  data class DeviceClicked(val device: XMDevice) : ContactDevicePickerIntent()
}
