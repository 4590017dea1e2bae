/*
 * Each partial state turns one result into the next FormDetailsState through reduce, which
 * receives the previous state. Data is the only case that builds a new state from scratch, so
 * every field it does not pass falls back to the constructor defaults. Every other case copies the
 * previous state and changes only the fields it names. Actions are wrapped in EventState and
 * stored on the state itself. Loading raises the flag that Error, RedirectToTrackingReport and
 * Prompt later clear, while NoOperation hands the state back untouched.
 */
package com.quabelor.xmobile.feature.send.view.state

import com.quabelor.xmobile.model.AttachmentTokenState
import com.quabelor.xmobile.model.Form
import com.quabelor.xmobile.model.scenario.ScenarioDetails
import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviPartialState

sealed class FormDetailsPartialState : MviPartialState<FormDetailsState> {

    data class Data(
        private val workflowName: String,
        private val form: Form,
        private val scenarioDetails: ScenarioDetails?,
        private val heading: String?,
        private val subheading1: String?,
        private val subheading2: String?,
        private val itemStarred: Boolean,
        private val showUpgradePrompt: Boolean,
        private val isProductTierFree: Boolean
    ) : FormDetailsPartialState() {
        // Builds a fresh state; the remaining fields take their defaults.
        override fun reduce(previousState: FormDetailsState): FormDetailsState {
            return FormDetailsState(
                workflowName = workflowName,
                form = form,
                scenarioDetails = scenarioDetails,
                heading = heading,
                subheading1 = subheading1,
                subheading2 = subheading2,
                itemStarred = itemStarred,
                showUpgradePrompt = showUpgradePrompt,
                isProductTierFree = isProductTierFree
            )
        }
    }

    /**
     * On failure the send button is re-enabled and the throwable is stored alongside an
     * UnexpectedError action. The loading flag is cleared.
     */
    data class Error(private val error: Throwable) : FormDetailsPartialState() {
        /**
         * Inside with(previousState), a bare error would resolve to the state's own error field,
         * so the labelled this@Error is needed to store the new throwable.
         */
        override fun reduce(previousState: FormDetailsState): FormDetailsState {
            with(previousState) {
                return copy(
                    loading = false,
                    isSendButtonEnabled = true,
                    action = EventState(FormDetailsAction.UnexpectedError),
                    error = this@Error.error
                )
            }
        }
    }

    data class UpdateDocumentUploadState(
        private val attachmentTokenState: AttachmentTokenState,
        private val isSendButtonEnabled: Boolean
    ) : FormDetailsPartialState() {
        override fun reduce(previousState: FormDetailsState): FormDetailsState {
            with(previousState) {
                // Every upload update sets promptAttachmentLossIfRequired to true, whatever the
                // token state is, and the send button takes the caller's value as it stands.
                return copy(
                    attachmentTokenState = this@UpdateDocumentUploadState.attachmentTokenState,
                    promptAttachmentLossIfRequired = true,
                    isSendButtonEnabled = this@UpdateDocumentUploadState.isSendButtonEnabled
                )
            }
        }
    }

    data class StarredItem(private val starred: Boolean) :
        FormDetailsPartialState() {
        override fun reduce(previousState: FormDetailsState): FormDetailsState {
            with(previousState) {
                // Only the star flag changes; loading, any pending action and the other fields
                // carry over.
                return copy(
                    itemStarred = this@StarredItem.starred
                )
            }
        }
    }

    /**
     * The flag defaults to true, so Back() keeps the attachment-loss prompt flag set, while
     * Back(false) writes false into the state together with the Back action.
     */
    data class Back(private val promptAttachmentLossIfRequired: Boolean = true) :
        FormDetailsPartialState() {
        override fun reduce(previousState: FormDetailsState): FormDetailsState {
            with(previousState) {
                // Loading is left as it was here, unlike in the other cases that emit an action.
                return copy(
                    promptAttachmentLossIfRequired = this@Back.promptAttachmentLossIfRequired,
                    action = EventState(FormDetailsAction.Back)
                )
            }
        }
    }

    data class RedirectToTrackingReport(private val eventId: Long, private val formName: String) :
        FormDetailsPartialState() {
        override fun reduce(previousState: FormDetailsState): FormDetailsState {
            with(previousState) {
                // Clears loading and copies both values into the action, e.g. eventId 42 and
                // formName "Leave" give RedirectToTrackingReport(42, "Leave").
                return copy(
                    loading = false,
                    action = EventState(
                        FormDetailsAction.RedirectToTrackingReport(
                            this@RedirectToTrackingReport.eventId, this@RedirectToTrackingReport.formName
                        )
                    )
                )
            }
        }
    }

    /**
     * An object because it carries no data; it only raises loading and leaves the send button and
     * action as they were.
     */
    object Loading : FormDetailsPartialState() {
        override fun reduce(previousState: FormDetailsState): FormDetailsState {
            with(previousState) {
                return copy(
                    loading = true
                )
            }
        }
    }

    /**
     * Carries any FormDetailsAction, such as TimeoutMessage or EmptyForm, and lets the caller
     * decide the send button; e.g. Prompt(TimeoutMessage, true) clears loading, enables send and
     * emits TimeoutMessage.
     */
    data class Prompt(private val action: FormDetailsAction, private val isSendButtonEnabled: Boolean) :
        FormDetailsPartialState() {
        override fun reduce(previousState: FormDetailsState): FormDetailsState =
            with(previousState) {
                copy(
                    loading = false,
                    isSendButtonEnabled = this@Prompt.isSendButtonEnabled,
                    action = EventState(this@Prompt.action)
                )
            }
    }

    /**
     * Returns the same instance, so nothing in the state changes, including any pending action.
     */
    object NoOperation : FormDetailsPartialState() {
        override fun reduce(previousState: FormDetailsState): FormDetailsState {
            return previousState
        }
    }
}
