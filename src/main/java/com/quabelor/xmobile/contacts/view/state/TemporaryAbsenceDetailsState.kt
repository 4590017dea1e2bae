package com.quabelor.xmobile.contacts.view.state

import com.quabelor.xmobile.model.contact.ContactTemporaryAbsence
import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviState

/**
 * State of the temporary absence details screen.
 */
data class TemporaryAbsenceDetailsState(
    val loading: Boolean = false,
    val error: EventState<TemporaryAbsenceValidation> = EventState(TemporaryAbsenceValidation.Valid),
    val data: ContactTemporaryAbsence,
    val isNewAbsence: Boolean = true,
    val isReplacementRequired: Boolean = false,
    val isModified: Boolean = false,
    val persistenceComplete: Boolean = false
) : MviState
