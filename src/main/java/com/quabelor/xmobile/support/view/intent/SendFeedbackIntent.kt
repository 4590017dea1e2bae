package com.quabelor.xmobile.support.view.intent

import com.quabelor.xmobile.mvi.intent.MviIntent

/**
 * SubmitFeedback checks the body and email again itself, so it does not depend on earlier
 * ValidateBody or ValidateEmail intents.
 */
sealed class SendFeedbackIntent : MviIntent {

    /**
     * Validate the feedback body.
     *
     * @param body feedback body
     */
    data class ValidateBody(val body: String) : SendFeedbackIntent()

    /**
     * Validate the email address entered by the user.
     *
     * @param email email address entered by the user
     */
    data class ValidateEmail(val email: String) : SendFeedbackIntent()

    /**
     * Submit the feedback body entered by the user (and email address). If either of the text fields fail
     * validation (body is blank or email is invalid) do not attempt to submit.
     *
     * @param body feedback body
     * @param email email address entered by the user
     */
    data class SubmitFeedback(val body: String, val email: String) : SendFeedbackIntent()
}
