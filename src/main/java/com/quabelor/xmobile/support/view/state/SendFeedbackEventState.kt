/*
 * Marks the one-off submission events a feedback screen reacts to: pending, submitted or failed.
 */
package com.quabelor.xmobile.support.view.state

sealed class SendFeedbackEventState {
    object SubmissionPending : SendFeedbackEventState()
    object FeedbackSubmitted : SendFeedbackEventState()
    object SubmissionFailed : SendFeedbackEventState()
}
