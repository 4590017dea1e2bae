package com.quabelor.xmobile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.quabelor.xmobile.model.devices.DeviceType
import com.quabelor.xmobile.model.devices.xmdevices.EmailXMDevice
import com.quabelor.xmobile.model.devices.xmdevices.TextPhoneXMDevice
import com.quabelor.xmobile.model.devices.xmdevices.VoiceIvrXMDevice
import com.quabelor.xmobile.model.devices.xmdevices.VoiceXMDevice
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.utils.MiscUtil

/**
 * A tap on an e-mail device opens a new message; a tap on a voice or text phone device opens the
 * dialer with its number. An inactive device only shows a message. A long press offers to copy the
 * device details.
 */
open class XMDeviceClickedListenerImpl(private val activity: XNavDrawerActivity<*, *>) : XmDeviceClickedListener {

    override fun onDeviceClicked(device: XMDevice) {
        if (device.status?.isActive == false) {
            val contentView = activity.findViewById<View>(R.id.main_content_frame) ?: return
            Snackbar.make(contentView, R.string.inactive_device_message, Snackbar.LENGTH_LONG).show()
            return
        }
        when (device.deviceType) {
            DeviceType.EMAIL -> {
                val emailAddress = (device as? EmailXMDevice)?.emailAddress
                if (!emailAddress.isNullOrEmpty()) {
                    MiscUtil.sendEmail(activity, emailAddress)
                }
            }
            DeviceType.VOICE, DeviceType.VOICE_IVR, DeviceType.TEXT_PHONE -> {
                var number = when (device) {
                    is VoiceXMDevice -> device.phoneNumber
                    is VoiceIvrXMDevice -> device.phoneNumber
                    is TextPhoneXMDevice -> device.phoneNumber
                    else -> null
                }
                if (number.isNullOrEmpty()) {
                    return
                }
                var extension = ""
                // An extension may be present at the end of the number.
                val extensionIndex = number.indexOf(";ext=")
                if (extensionIndex >= 0) {
                    extension = number.substring(extensionIndex + 5)
                    number = number.substring(0, extensionIndex)
                }
                MiscUtil.dialPhoneNumber(activity, number, extension, false)
            }
            else -> Unit
        }
    }

    /**
     * The dialog is titled with the details shown in the row (or the device's own details), and its
     * single item copies them as plain text. Nothing is shown when there are no details.
     */
    override fun showCopyToClipboardDialog(device: XMDevice, detailsView: View): Boolean {
        val shownText = (detailsView as? TextView)?.text?.toString()
        val details = if (!shownText.isNullOrEmpty()) shownText else device.getDeviceDetails()
        if (details.isNullOrEmpty()) {
            return false
        }
        val copyToClipboard = activity.getString(R.string.copy_to_clipboard)
        MaterialAlertDialogBuilder(activity)
            .setTitle(details)
            .setItems(arrayOf(copyToClipboard)) { _, _ ->
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(copyToClipboard, details))
            }
            .create()
            .show()
        return true
    }
}
