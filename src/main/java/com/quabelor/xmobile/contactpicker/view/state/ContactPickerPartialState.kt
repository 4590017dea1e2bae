/*
 * Each partial state turns the previous ContactPickerState into the next one by copying it in
 * reduce. Rows are recipients paired with a selected flag, which containsRecipient computes
 * against the selections.
 */
package com.quabelor.xmobile.contactpicker.view.state

import com.quabelor.xmobile.contactpicker.ContactPickerFragment
import com.quabelor.xmobile.model.xm.XMRecipient
import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.mvi.model.MviPartialState

sealed class ContactPickerPartialState : MviPartialState<ContactPickerState> {

	object Loading : ContactPickerPartialState() {
		/**
		 * Error and rows are kept while loading is shown.
		 */
		override fun reduce(previousState: ContactPickerState): ContactPickerState = previousState.copy(loading = true)
	}

	class NewSearchData(
		private val data: List<XMRecipient>,
		private val search: String?
	) :
		ContactPickerPartialState() {
		/**
		 * Selections are kept, so recipients chosen earlier show as selected in the new results.
		 */
		override fun reduce(previousState: ContactPickerState): ContactPickerState = previousState.copy(
			loading = false,
			error = null,
			data = data.map { it to ContactPickerFragment.containsRecipient(previousState.selections, it) },
			search = search
		)
	}

	class SelectionChanged(
		private val selections: List<QuabeLorRecipient>
	) : ContactPickerPartialState() {
		/**
		 * Rows keep their order; only the flags are recomputed, and loading, error and search stay
		 * as they were.
		 */
		override fun reduce(previousState: ContactPickerState): ContactPickerState = previousState.copy(
			data = previousState.data.map { it.first to ContactPickerFragment.containsRecipient(selections, it.first) },
			selections = selections
		)
	}

	data class Error(private val error: Throwable, private val failedIncident: XMIncident? = null) : ContactPickerPartialState() {

		/**
		 * Previous rows and search stay alongside the error.
		 */
		override fun reduce(previousState: ContactPickerState): ContactPickerState =
			previousState.copy(loading = false, error = error)
	}

}
