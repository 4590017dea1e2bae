/*
 * Each subclass turns one event into a whole new TemporaryAbsenceDetailsState through reduce,
 * which gets the previous state. Every reduce calls the constructor rather than copy, so any field
 * it does not pass falls back to its default: loading false, error Valid, isNewAbsence true,
 * isReplacementRequired, isModified and persistenceComplete false. The subclasses differ in what
 * they carry forward. Loading and Error keep data and flags from the previous state, while New,
 * Load and PersistenceComplete build their result from their own arguments alone.
 */
package com.quabelor.xmobile.contacts.view.state

import com.quabelor.xmobile.model.contact.ContactTemporaryAbsence
import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviPartialState

sealed class TemporaryAbsenceDetailsPartialState : MviPartialState<TemporaryAbsenceDetailsState> {

    object Loading : TemporaryAbsenceDetailsPartialState() {
        /**
         * The previous data, isNewAbsence and isReplacementRequired are kept; error and isModified
         * return to their defaults.
         */
        override fun reduce(previousState: TemporaryAbsenceDetailsState): TemporaryAbsenceDetailsState {
            return TemporaryAbsenceDetailsState(
                loading = true,
                data = previousState.data,
                isNewAbsence = previousState.isNewAbsence,
                isReplacementRequired = previousState.isReplacementRequired
            )
        }
    }

    /**
     * Maps isNewMode to isNewAbsence; error and isModified go back to their defaults.
     */
    data class New(val temporaryAbsence: ContactTemporaryAbsence, val isNewMode: Boolean, val isReplacementRequired: Boolean) : TemporaryAbsenceDetailsPartialState() {
        override fun reduce(previousState: TemporaryAbsenceDetailsState): TemporaryAbsenceDetailsState {
            return TemporaryAbsenceDetailsState(data = temporaryAbsence, isNewAbsence = isNewMode, isReplacementRequired = isReplacementRequired, loading = false)
        }
    }

    /**
     * For the same arguments, this reduces to exactly the same state as New.
     */
    data class Load(val temporaryAbsence: ContactTemporaryAbsence, val isNewMode: Boolean, val isReplacementRequired: Boolean) : TemporaryAbsenceDetailsPartialState() {
        override fun reduce(previousState: TemporaryAbsenceDetailsState): TemporaryAbsenceDetailsState {
            return TemporaryAbsenceDetailsState(
                data = this.temporaryAbsence,
                isNewAbsence = this.isNewMode,
                isReplacementRequired = this.isReplacementRequired,
                loading = false
            )
        }
    }

    /**
     * A null temporaryAbsence keeps previousState.data, so the shown values stay in place.
     * isModified, isNewAbsence and isReplacementRequired carry over, and persistenceComplete drops
     * to false.
     */
    data class Error(val temporaryAbsence: ContactTemporaryAbsence?, val event: EventState<TemporaryAbsenceValidation>) : TemporaryAbsenceDetailsPartialState() {
        override fun reduce(previousState: TemporaryAbsenceDetailsState): TemporaryAbsenceDetailsState {
            return TemporaryAbsenceDetailsState(loading = false, error = event, data = temporaryAbsence ?: previousState.data, isModified = previousState.isModified, isNewAbsence = previousState.isNewAbsence, isReplacementRequired = previousState.isReplacementRequired)
        }
    }

    /**
     * Replaces data with the edited absence and sets isModified, which Error later carries forward
     * and Loading resets.
     */
    data class UserInteraction(val temporaryAbsence: ContactTemporaryAbsence) : TemporaryAbsenceDetailsPartialState() {
        override fun reduce(previousState: TemporaryAbsenceDetailsState): TemporaryAbsenceDetailsState {
            return TemporaryAbsenceDetailsState(data = temporaryAbsence, isModified = true, loading = false)
        }
    }

    /**
     * Clears isModified and sets isNewAbsence false. persistenceComplete is true only in the state
     * this returns, because every other reduce leaves it out and gets false.
     */
    data class PersistenceComplete(val temporaryAbsence: ContactTemporaryAbsence) : TemporaryAbsenceDetailsPartialState() {
        override fun reduce(previousState: TemporaryAbsenceDetailsState): TemporaryAbsenceDetailsState {
            return TemporaryAbsenceDetailsState(data = temporaryAbsence, isModified = false, persistenceComplete = true, loading = false, isNewAbsence = false)
        }
    }
}
