/*
 * Immutable state for the form details screen. Every property has a default, so a no-argument
 * constructor gives the starting state. Being a data class, it lets a reducer change single fields
 * through copy.
 */
package com.quabelor.xmobile.feature.send.view.state

import com.quabelor.xmobile.model.AttachmentTokenState
import com.quabelor.xmobile.model.Form
import com.quabelor.xmobile.model.scenario.ScenarioDetails
import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviState

/**
 * Defaults mean not loading, send enabled, attachments shown as BUTTON, attachment-loss prompt on,
 * no upgrade prompt, and no pending action or error.
 */
data class FormDetailsState(
    val loading: Boolean = false,
    val isProductTierFree: Boolean = false,
    val workflowName: String? = null,
    val form: Form? = null,
    val scenarioDetails: ScenarioDetails? = null,
    val heading: String? = null,
    val subheading1: String? = null,
    val subheading2: String? = null,
    val itemStarred: Boolean = false,
    val isSendButtonEnabled: Boolean = true,
    val attachmentTokenState: AttachmentTokenState = AttachmentTokenState.BUTTON,
    val promptAttachmentLossIfRequired: Boolean = true,
    val showUpgradePrompt: Boolean = false,
    val action: EventState<FormDetailsAction>? = null,
    val error: Throwable? = null
) : MviState
