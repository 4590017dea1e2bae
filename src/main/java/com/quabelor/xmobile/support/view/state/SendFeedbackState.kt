/*
 * Holds the feedback screen's state: one status per field, INDETERMINATE until checked, plus an
 * optional event that is null when none is waiting.
 */
package com.quabelor.xmobile.support.view.state

import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviState

data class SendFeedbackState(
    val bodyValidationStatus: FeedbackBodyValidationStatus = FeedbackBodyValidationStatus.INDETERMINATE,
    val emailValidationStatus: FeedbackEmailValidationStatus = FeedbackEmailValidationStatus.INDETERMINATE,
    val event: EventState<SendFeedbackEventState>? = null
) : MviState
