/*
 * Forwards the device list from a picker fragment result to the supplied callback.
 */
package com.quabelor.xmobile.contactpicker

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice

/**
 * Listens for the result of [ContactDevicePickerFragment] and passes the selected devices
 * to [callback].
 */
class ContactDevicePickerResultListener(
    private val callback: (ArrayList<XMDevice>) -> Unit
) :
    FragmentResultListener {
    override fun onFragmentResult(key: String, bundle: Bundle) {
        // Ignores results delivered under any other key.
        if (key == ContactDevicePickerFragment.getResultsKey()) {
            val results =
                bundle.getParcelableArrayList<XMDevice>(ContactDevicePickerFragment.getResultsKey())
            // A Bundle without the device list skips the callback instead of passing null.
            if (results != null) {
                callback.invoke(results)
            }
        }
    }
}
