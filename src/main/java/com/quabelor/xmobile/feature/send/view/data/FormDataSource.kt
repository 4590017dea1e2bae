/*
 * Declares form calls keyed by workflow and form name: one loads a form's details, the other sends
 * an event to that form.
 */
package com.quabelor.xmobile.feature.send.view.data

import com.quabelor.xmobile.model.EventResponse
import com.quabelor.xmobile.model.Form
import com.quabelor.xmobile.model.sendEvent.SendEvent

import io.reactivex.Single

interface FormDataSource {
    fun getFormDetails(workflowName: String, formName: String): Single<Form>

    fun sendEvent(workflowName: String, formName: String, event: SendEvent): Single<EventResponse>
}
