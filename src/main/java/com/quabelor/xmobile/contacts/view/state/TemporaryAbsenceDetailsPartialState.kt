package com.quabelor.xmobile.contacts.view.state

import com.quabelor.xmobile.model.contact.ContactTemporaryAbsence
import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviPartialState

/**
 * Each reduce builds a fresh state, so any field not passed falls back to its constructor default,
 * not to the previous value.
 */
sealed class TemporaryAbsenceDetailsPartialState : MviPartialState<TemporaryAbsenceDetailsState> {

    object Loading : TemporaryAbsenceDetailsPartialState() {
        /**
         * Only the previous data is kept; error, isModified and isNewAbsence return to their
         * defaults.
         */
        override fun reduce(previousState: TemporaryAbsenceDetailsState): TemporaryAbsenceDetailsState {
            return TemporaryAbsenceDetailsState(
                loading = true,
                data = previousState.data
            )
        }
    }

    /**
     * Replaces the whole state, discarding any previous error and modified flag.
     */
    data class New(val data: ContactTemporaryAbsence, val isNewAbsence: Boolean, val isReplacementRequired: Boolean) : TemporaryAbsenceDetailsPartialState() {
        override fun reduce(previousState: TemporaryAbsenceDetailsState): TemporaryAbsenceDetailsState {
            return TemporaryAbsenceDetailsState(data = data, isNewAbsence = isNewAbsence, isReplacementRequired = isReplacementRequired, loading = false)
        }
    }

    data class Load(val data: ContactTemporaryAbsence, val isNewAbsence: Boolean, val isReplacementRequired: Boolean) : TemporaryAbsenceDetailsPartialState() {
        override fun reduce(previousState: TemporaryAbsenceDetailsState): TemporaryAbsenceDetailsState {
            return TemporaryAbsenceDetailsState(
                data = this.data,
                isNewAbsence = this.isNewAbsence,
                isReplacementRequired = this.isReplacementRequired,
                loading = false
            )
        }
    }

    data class Error(val data: ContactTemporaryAbsence?, val error: EventState<TemporaryAbsenceValidation>) : TemporaryAbsenceDetailsPartialState() {
        override fun reduce(previousState: TemporaryAbsenceDetailsState): TemporaryAbsenceDetailsState {
            // A null data keeps what is already shown, and isModified survives so unsaved edits
            // stay flagged.
            return TemporaryAbsenceDetailsState(loading = false, error = error, data = data ?: previousState.data, isModified = previousState.isModified)
        }
    }

    data class UserInteraction(val data: ContactTemporaryAbsence) : TemporaryAbsenceDetailsPartialState() {
        override fun reduce(previousState: TemporaryAbsenceDetailsState): TemporaryAbsenceDetailsState {
            return TemporaryAbsenceDetailsState(data = data, isModified = true, loading = false)
        }
    }

    data class PersistenceComplete(val data: ContactTemporaryAbsence) : TemporaryAbsenceDetailsPartialState() {
        override fun reduce(previousState: TemporaryAbsenceDetailsState): TemporaryAbsenceDetailsState {
            // Clears isModified and sets isNewAbsence false, so the saved absence is no longer
            // reported as new.
            return TemporaryAbsenceDetailsState(data = data, isModified = false, persistenceComplete = true, loading = false, isNewAbsence = false)
        }
    }
}
