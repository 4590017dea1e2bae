package com.quabelor.xmobile.contactpicker.view.state

import com.quabelor.xmobile.model.xm.XMRecipient
import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState

/**
 * State of the contact picker
 */
data class ContactPickerState(
	override val loading: Boolean = false,
	override val error: Throwable? = null,
	override val data: List<Pair<XMRecipient, Boolean>> = emptyList(),
	val search: String? = null,
	val selections: List<QuabeLorRecipient> = emptyList()
) : SimpleMviListState<Pair<XMRecipient, Boolean>>(loading, error, data)
