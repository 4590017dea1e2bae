package com.quabelor.xmobile

import android.view.View

import com.quabelor.xmobile.model.devices.xmdevices.XMDevice

/**
 * Reacts to taps on a contact's device rows. The hosting XNavDrawerActivity supplies it.
 */
interface XmDeviceClickedListener {

    fun onDeviceClicked(device: XMDevice)

    /**
     * Returns true when the long press was handled (a dialog was shown).
     */
    fun showCopyToClipboardDialog(device: XMDevice, detailsView: View): Boolean
}
