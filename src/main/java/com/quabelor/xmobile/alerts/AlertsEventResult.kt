package com.quabelor.xmobile.alerts

import android.net.Uri

import com.google.common.base.Optional
import com.quabelor.xmobile.event.MessageEvent
import com.quabelor.xmobile.model.xm.XMResponseInput

import kotlin.jvm.JvmStatic

/**
 * Every result carries the event name "SEND_RESPONSE".
 */
sealed class AlertsEventResult : MessageEvent<AlertsEventResult.Payload> {

    enum class Type {
        CALL_TEL_URL, SEND_RESPONSE
    }

    interface Payload

    data class UriPayload(
        val telCallerGranter: Optional<AlertDetailsFragmentViewModel.TelCallerGranter>,
        val uri: Optional<Uri>
    ) :
        Payload

    data class AlertResultPayload(val xmResponse: XMResponseInput, val redirectTarget: RedirectTarget) :
        Payload

    /**
     * Where to go after a response is sent: the inbox, with an optional url, or a call-me-back
     * dialling the given number.
     */
    sealed class RedirectTarget
    data class InboxRedirectTarget(val url: Optional<String> = Optional.absent() ) : RedirectTarget()
    data class CallMeBackRedirectTarget(val dialingCode: String, val unformattedPhoneNumber: String) : RedirectTarget()

    private constructor(
        code: MessageEvent.ResultCode,
        payload: Payload
    ) : super(EVENT_NAME, code, payload)

    companion object {
        private const val EVENT_NAME = "SEND_RESPONSE"

        @JvmStatic
        fun forSendResponse(
            xmResponse: XMResponseInput,
            redirectTarget: RedirectTarget
        ): AlertsEventResult {
            return Success(AlertResultPayload(xmResponse, redirectTarget))
        }

        /**
         * Private, so forSendResponse is the only way to create a result, and its code is always
         * SUCCESS.
         */
        private class Success(payload: Payload) : AlertsEventResult(
            MessageEvent.ResultCode.SUCCESS,
            payload
        )
    }
}
