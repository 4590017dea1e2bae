/*
 * Declares the actions a contact picker screen sends: search text edits, contact clicks, the
 * devices chosen for one user, and removal of a single device.
 */
package com.quabelor.xmobile.contactpicker.view.intent

import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.model.xm.XMRecipient
import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class ContactPickerIntent : MviIntent {
  data class SearchChanged(val search: String): ContactPickerIntent()
  data class ContactClicked(val recipient: XMRecipient): ContactPickerIntent()
  data class UserDevicesSelected(val userId: String, val devices: List<XMDevice>): ContactPickerIntent()
  data class DeviceRemoved(val recipient: XMDevice): ContactPickerIntent()
}
