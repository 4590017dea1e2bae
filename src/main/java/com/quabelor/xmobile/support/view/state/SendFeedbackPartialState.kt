/*
 * Reducers that each turn the previous SendFeedbackState into the next one for one step of the
 * feedback flow. Validation steps build a fresh state that keeps the other field's status but
 * leaves event at its null default, so an event already shown is not carried into the new state.
 * Submission steps attach a new EventState, and a successful submission also resets both statuses.
 */
package com.quabelor.xmobile.support.view.state

import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviPartialState

sealed class SendFeedbackPartialState : MviPartialState<SendFeedbackState> {
    object BodyValid : SendFeedbackPartialState() {
        override fun reduce(previousState: SendFeedbackState): SendFeedbackState {
            // Builds a new state rather than copying, so any earlier event is dropped to null.
            return SendFeedbackState(
                bodyValidationStatus = FeedbackBodyValidationStatus.VALID,
                emailValidationStatus = previousState.emailValidationStatus
            )
        }
    }

    /**
     * Whatever status the caller passes becomes the body status unchanged.
     */
    data class BodyValidationError(
        val status: FeedbackBodyValidationStatus
    ) : SendFeedbackPartialState() {
        override fun reduce(previousState: SendFeedbackState): SendFeedbackState {
            return SendFeedbackState(
                bodyValidationStatus = status,
                emailValidationStatus = previousState.emailValidationStatus
            )
        }
    }

    object EmailValid : SendFeedbackPartialState() {
        override fun reduce(previousState: SendFeedbackState): SendFeedbackState {
            return SendFeedbackState(
                bodyValidationStatus = previousState.bodyValidationStatus,
                emailValidationStatus = FeedbackEmailValidationStatus.VALID
            )
        }
    }

    data class EmailValidationError(
        val status: FeedbackEmailValidationStatus
    ) : SendFeedbackPartialState() {
        override fun reduce(previousState: SendFeedbackState): SendFeedbackState {
            return SendFeedbackState(
                bodyValidationStatus = previousState.bodyValidationStatus,
                emailValidationStatus = status
            )
        }
    }

    object SubmissionPending : SendFeedbackPartialState() {
        override fun reduce(previousState: SendFeedbackState): SendFeedbackState {
            // Copying keeps both validation statuses while only the event changes to pending.
            return previousState.copy(
                event = EventState(SendFeedbackEventState.SubmissionPending)
            )
        }
    }

    object FeedbackSubmitted : SendFeedbackPartialState() {
        override fun reduce(previousState: SendFeedbackState): SendFeedbackState {
            // Starts from the defaults, so both statuses return to INDETERMINATE and the form
            // reads as unchecked after sending.
            return SendFeedbackState(
                event = EventState(SendFeedbackEventState.FeedbackSubmitted)
            )
        }
    }

    object SubmissionFailed : SendFeedbackPartialState() {
        override fun reduce(previousState: SendFeedbackState): SendFeedbackState {
            // Copying keeps the validation statuses, so they still show after a failure.
            return previousState.copy(
                event = EventState(SendFeedbackEventState.SubmissionFailed)
            )
        }
    }
}
