/*
 * Lists the one-off outcomes the form details screen reacts to, such as navigation, messages and
 * errors; the partial states in this package wrap each one in an EventState on the screen state.
 */
package com.quabelor.xmobile.feature.send.view.state

sealed class FormDetailsAction {
    /**
     * This is the only case that carries data; its event id and form name come unchanged from the
     * matching partial state.
     */
    data class RedirectToTrackingReport(val eventId: Long, val formName: String) :
        FormDetailsAction()

    object InvalidForm : FormDetailsAction()
    object Back : FormDetailsAction()
    object EmptyForm : FormDetailsAction()
    object PromptComponentsExcluded : FormDetailsAction()
    object TimeoutMessage : FormDetailsAction()
    object ScenarioForbiddenMessage : FormDetailsAction()
    object ScenarioUnavailableMessage : FormDetailsAction()
    object FormForbiddenMessage : FormDetailsAction()
    object FormUnavailableMessage : FormDetailsAction()
    object SendFormForbiddenMessage : FormDetailsAction()
    object UnexpectedError : FormDetailsAction()
    object UnauthorizedMessage : FormDetailsAction()
}
