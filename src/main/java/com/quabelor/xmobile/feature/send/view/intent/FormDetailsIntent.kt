/*
 * Lists the events a form-details screen can emit; being a sealed MviIntent hierarchy, a when over
 * them can cover every case.
 */
package com.quabelor.xmobile.feature.send.view.intent

import com.quabelor.xmobile.model.AttachmentTokenState
import com.quabelor.xmobile.model.form.Form
import com.quabelor.xmobile.model.properties.HierarchyProperty
import com.quabelor.xmobile.model.scenario.Scenario
import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class FormDetailsIntent : MviIntent {
    data class Initialize(val form: Form?, val scenario: Scenario?) : FormDetailsIntent()

    /**
     * Defaults to false, so Send() alone carries no bridge dialog confirmation.
     */
    data class Send(val isBridgeDialogConfirmed: Boolean = false) : FormDetailsIntent()

    /**
     * Defaults to true; Back(false) asks to skip the attachment-loss prompt.
     */
    data class Back(val promptAttachmentLossIfRequired: Boolean = true) : FormDetailsIntent()

    data class HierarchyPropertyChanged(val property: HierarchyProperty) : FormDetailsIntent()

    data class UpdateDocumentUploadState(val uploadState: AttachmentTokenState) : FormDetailsIntent()

    object StarItem : FormDetailsIntent()
    object UnstarItem : FormDetailsIntent()
}
