/*
 * Reduces device-picker events onto ContactDevicePickerState, where data pairs each device with
 * whether it is selected. Data and SelectionChanged both derive that flag through containsDevice
 * against the selections, so the flags and the selections list stay in step whichever arrives
 * first.
 */
package com.quabelor.xmobile.contactpicker.view.state

import com.quabelor.xmobile.contactpicker.ContactDevicePickerFragment
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.mvi.model.MviPartialState

sealed class ContactDevicePickerPartialState :
    MviPartialState<ContactDevicePickerState> {
    class Data(private val data: List<XMDevice>) : ContactDevicePickerPartialState() {
        override fun reduce(previousState: ContactDevicePickerState): ContactDevicePickerState {
            // Flags come from the selections already in state, such as those set by
            // LoadingWithSelections before the list loads.
            return previousState.copy(
                loading = false,
                error = null,
                data = data.map { it to ContactDevicePickerFragment.containsDevice(previousState.selections, it) }
            )
        }
    }

    class LoadingWithSelections(private val selections: List<XMDevice>) : ContactDevicePickerPartialState() {
        override fun reduce(previousState: ContactDevicePickerState): ContactDevicePickerState {
            // error is left as it was, so an earlier error survives until Data clears it.
            return previousState.copy(
                loading = true,
                selections = selections
            )
        }
    }

    class SelectionChanged(private val selections: List<XMDevice>) : ContactDevicePickerPartialState() {
        override fun reduce(previousState: ContactDevicePickerState): ContactDevicePickerState {
            // Only the flags change; the device list and its order stay, and loading and error are
            // untouched.
            return previousState.copy(
                data = previousState.data.map { it.first to ContactDevicePickerFragment.containsDevice(selections, it.first) },
                selections = selections
            )
        }
    }

    data class Error(private val error: Throwable) :
        ContactDevicePickerPartialState() {
        override fun reduce(previousState: ContactDevicePickerState): ContactDevicePickerState {
            // data is kept, so the last loaded list stays alongside the error.
            return previousState.copy(
                loading = false,
                error = error
            )
        }
    }
}
