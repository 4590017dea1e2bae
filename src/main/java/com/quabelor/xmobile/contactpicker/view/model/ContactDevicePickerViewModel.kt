/*
 * Turns device picker intents into partial states for an Rx MVI view model. Loading fetches a
 * user's devices and emits the preselection first. A click rebuilds the selection from the current
 * state, following the selection type given earlier through setOptionSelectionType.
 */
package com.quabelor.xmobile.contactpicker.view.model

import com.quabelor.xmobile.contactpicker.ContactDevicePickerFragment.ContactDevicePickerOptionSelectionType
import com.quabelor.xmobile.contactpicker.ContactDevicePickerFragment.ContactDevicePickerOptionSelectionType.MULTI
import com.quabelor.xmobile.contactpicker.data.ContactPickerDataSource
import com.quabelor.xmobile.contactpicker.view.intent.ContactDevicePickerIntent
import com.quabelor.xmobile.contactpicker.view.state.ContactDevicePickerPartialState
import com.quabelor.xmobile.contactpicker.view.state.ContactDevicePickerState
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import io.reactivex.Observable

public class ContactDevicePickerViewModel(
  private val contactPickerDataSource: ContactPickerDataSource
) : RxMviViewModel() {

  override val initialState = ContactDevicePickerState()
  /**
   * Null until setOptionSelectionType runs; a DeviceClicked arriving before then throws at the !!
   * below.
   */
  private var selectionType: ContactDevicePickerOptionSelectionType? = null

  override fun handleError(error: Throwable): ContactDevicePickerPartialState = ContactDevicePickerPartialState.Error(error)

  override fun processIntent(mviIntent: MviIntent): Observable<ContactDevicePickerPartialState> = when (val intent = mviIntent as ContactDevicePickerIntent) {
    is ContactDevicePickerIntent.Load -> {
      val (userId, selectedDevices) = intent
      // startWith makes LoadingWithSelections the first emission, so the preselection is available
      // before the data arrives; each result from the source then becomes a Data state.
      contactPickerDataSource.getUserDevices(userId)
          .map<ContactDevicePickerPartialState> {
            ContactDevicePickerPartialState.Data(it)
          }
          .startWith(ContactDevicePickerPartialState.LoadingWithSelections(selectedDevices))
    }
    is ContactDevicePickerIntent.DeviceClicked -> {
      val (device) = intent
      // Uses an empty list when there is no current state.
      val selectedDevices = (state.value as ContactDevicePickerState?)?.selections ?: listOf()
      // MULTI toggles the device, matching by id; any other type keeps only the clicked device.
      val newList = when (selectionType!!) {
        MULTI -> {
          // Toggle the clicked device in the current selection
          val index = selectedDevices.indexOfFirst { it.id == device.id }
          // With selections [a, b], clicking b gives [a] and clicking c gives [a, b, c].
          if (index > -1) {
            selectedDevices.toMutableList().also { it.removeAt(index) }
          } else {
            selectedDevices + device
          }
        }
        else -> listOf(device)
      }
      Observable.just(ContactDevicePickerPartialState.SelectionChanged(newList) as ContactDevicePickerPartialState)
    }
  }

  fun setOptionSelectionType(type: ContactDevicePickerOptionSelectionType?) {
    this.selectionType = type
  }

}
