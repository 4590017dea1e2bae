/*
 * Drives the contact picker as an MVI view model: each ContactPickerIntent becomes an Observable
 * of partial states, which the RxMviViewModel base reduces into ContactPickerState. Search intents
 * query the data source and emit Loading before the results. Click, device-selection and
 * device-removal intents compute a new selection list from the current state and emit one
 * SelectionChanged. The options property feeds both initialState and intent handling, so it must
 * be assigned before either is used.
 */
package com.quabelor.xmobile.contactpicker.view.model

import com.quabelor.xmobile.contactpicker.ContactDevicePickerFragment
import com.quabelor.xmobile.contactpicker.ContactPickerFragment
import com.quabelor.xmobile.contactpicker.ContactPickerFragment.ContactPickerOptionSearchType.GROUP
import com.quabelor.xmobile.contactpicker.ContactPickerFragment.ContactPickerOptionSearchType.PERSON
import com.quabelor.xmobile.contactpicker.ContactPickerFragment.ContactPickerOptionSelectionType.MULTI
import com.quabelor.xmobile.contactpicker.data.ContactPickerDataSource
import com.quabelor.xmobile.contactpicker.view.intent.ContactPickerIntent
import com.quabelor.xmobile.contactpicker.view.state.ContactPickerPartialState
import com.quabelor.xmobile.contactpicker.view.state.ContactPickerState
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import io.reactivex.Observable

class ContactPickerViewModel(
    private val contactPickerDataSource: ContactPickerDataSource
) :
    RxMviViewModel() {

    /**
     * This is lazy, so options is read only on first access; if options is still null then,
     * requiredOptions throws.
     */
    override val initialState by lazy {
        ContactPickerState(
            selections = requiredOptions.selectedContacts
        )
    }

    override fun handleError(error: Throwable): MviPartialState<ContactPickerState> {
        return ContactPickerPartialState.Error(error)
    }

    var options: ContactPickerFragment.ContactPickerOptions? = null

    // Options must have been set before any intent is processed
    private val requiredOptions: ContactPickerFragment.ContactPickerOptions
        get() = options!!


    /**
     * Any intent that is not a ContactPickerIntent fails the cast and throws.
     */
    override fun processIntent(mviIntent: MviIntent): Observable<out MviPartialState<ContactPickerState>> = when (val intent = mviIntent as ContactPickerIntent) {
        is ContactPickerIntent.SearchChanged -> intent.search.let { search ->
            val recipientTypes = requiredOptions.searchTypes.mapNotNull {
                // Search types other than PERSON and GROUP are dropped, so options with neither
                // send an empty type list.
                when (it) {
                    PERSON -> "PERSON"
                    GROUP -> "GROUP"
                    else -> null
                }
            }
            // startWith makes Loading arrive before the search results, and the search text
            // travels with the results.
            contactPickerDataSource.searchRecipients2(search, recipientTypes)
                .map<ContactPickerPartialState> { data ->
                    ContactPickerPartialState.NewSearchData(data.results, search)
                }
                .startWith(ContactPickerPartialState.Loading)
        }
        is ContactPickerIntent.ContactClicked -> intent.recipient.let { recipient ->
            val oldState = state.value as ContactPickerState?

            val oldSelections = oldState?.selections ?: emptyList()
            // With no state yet, oldSelections is empty, so the first click always adds the
            // recipient.
            val newSelections = when (requiredOptions.selectionType) {
                // MULTI toggles: with [A, B] selected, clicking A gives [B] and clicking C gives
                // [A, B, C]; any other selection type replaces the list, so clicking C gives [C].
                MULTI -> {
                    if (ContactPickerFragment.containsRecipient(oldSelections, recipient)) {
                        oldSelections.toMutableList().apply { removeAt(oldSelections.indexOf(recipient)) }
                    } else oldSelections + recipient
                }
                else -> {
                    listOf(recipient)
                }
            }
            Observable.just(ContactPickerPartialState.SelectionChanged(newSelections))
        }
        is ContactPickerIntent.UserDevicesSelected -> intent.let { (userId, devices) ->
            val oldState = state.value as ContactPickerState?
            val largestSelections = oldState?.selections?.filter {
                // Every non-device selection and every device of another owner is kept; a device
                // owned by userId stays only if containsDevice finds it in devices.
                if (it is XMDevice) {
                    if (it.owner?.id == userId) ContactDevicePickerFragment.containsDevice(devices, it) else true
                } else true
            } ?: emptyList()
            // Incoming devices are appended only when no kept device has the same id, which avoids
            // duplicates.
            val smallestSelections = devices.filter {
                largestSelections.any { oldDevice ->
                    oldDevice is XMDevice && oldDevice.id == it.id
                }.not()
            }
            // For example, with [Alice, D1, D2], where D1 and D2 belong to userId, and devices
            // [D2, D3], where containsDevice matches D2 but not D1, the result is [Alice, D2, D3].
            val newSelections = largestSelections + smallestSelections

            Observable.just(ContactPickerPartialState.SelectionChanged(newSelections))
        }
        is ContactPickerIntent.DeviceRemoved -> intent.let { device ->
            val oldState = state.value as ContactPickerState?
            val oldSelections = oldState?.selections ?: emptyList()
            // Only devices with a matching id are removed; other recipients stay, and an unknown
            // id leaves the list unchanged.
            val newSelections = oldSelections.filterNot { it is XMDevice && it.id == device.recipient.id }
            Observable.just(ContactPickerPartialState.SelectionChanged(newSelections))
        }
    }
}
