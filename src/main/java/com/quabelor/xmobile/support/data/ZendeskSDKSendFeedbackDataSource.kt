/*
 * Builds a Zendesk support request from a FeedbackInfo and submits it through the Support SDK,
 * exposing the outcome as a Completable. The anonymous identity is updated first. The request then
 * gets fixed form, subject and tag values plus custom fields taken from the feedback, and goes to
 * the request provider, whose callback completes or fails the emitter.
 */
package com.quabelor.xmobile.support.data

import com.quabelor.xmobile.support.view.model.FeedbackInfo

import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback

import io.reactivex.Completable

import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.CreateRequest
import zendesk.support.CustomField
import zendesk.support.Request
import zendesk.support.Support

class ZendeskSDKSendFeedbackDataSource : SendFeedbackDataSource {
    override fun sendFeedback(feedbackInfo: FeedbackInfo): Completable {
        val identity = Zendesk.INSTANCE.identity as AnonymousIdentity?
        if (identity == null || identity.email != feedbackInfo.email) {
            Zendesk.INSTANCE.setIdentity(AnonymousIdentity.Builder().withEmailIdentifier(feedbackInfo.email).build())
        }

        val createRequest = CreateRequest().apply {
            ticketFormId = 360001353291L
            subject = "Android In-App Feedback"
            description = feedbackInfo.body
            tags = listOf("android", "mobile")
            customFields = mutableListOf<CustomField>().apply {
                add(CustomField(24367099L, "groups__teams"))
                add(CustomField(360040858452L, feedbackInfo.deviceId))
                add(CustomField(360040811191L, feedbackInfo.deviceModel))
                add(CustomField(360040811211L, feedbackInfo.androidVersion))
                add(CustomField(360040811231L, feedbackInfo.appVersion))
                // The hostname and user name fields are added only when non-null; the other custom
                // fields are always sent.
                if (feedbackInfo.hostname != null) {
                    add(CustomField(23038295L, feedbackInfo.hostname))
                }
                if (feedbackInfo.userName != null) {
                    add(CustomField(360040852011L, feedbackInfo.userName))
                }
            }.toList()
        }
        // When the provider or request provider is null, an already-failed Completable is returned
        // instead of throwing.
        return Support.INSTANCE.provider()?.requestProvider()?.let {
            // The request is sent only on subscription, and each new subscription sends it again.
            Completable.create { emitter ->
                it.createRequest(createRequest, object : ZendeskCallback<Request>() {
                    override fun onSuccess(request: Request) {
                        emitter.onComplete()
                    }

                    override fun onError(errorResponse: ErrorResponse) {
                        emitter.onError(Exception("Error returned by Zendesk: ${errorResponse.reason}"))
                    }
                })
            }
        } ?: Completable.error(Exception("Couldn't create Zendesk Request"))
    }
}
