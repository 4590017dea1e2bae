package com.quabelor.xmobile.alerts

import android.net.Uri

import com.google.common.base.Optional
import com.quabelor.xmobile.event.MessageEvent
import com.quabelor.xmobile.model.xm.XMResponseInput

import kotlin.jvm.JvmStatic

/**
 * The event name of a result is the name of its Type: "SEND_RESPONSE" for a response to send,
 * "CALL_TEL_URL" for a number to dial.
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
        type: Type,
        code: MessageEvent.ResultCode,
        payload: Payload
    ) : super(type.name, code, payload)

    companion object {
        @JvmStatic
        fun forSendResponse(
            xmResponse: XMResponseInput,
            redirectTarget: RedirectTarget
        ): AlertsEventResult {
            return Success(Type.SEND_RESPONSE, AlertResultPayload(xmResponse, redirectTarget))
        }

        /**
         * Asks the alerts activity to dial the given tel: URI, if the granter allows calls.
         */
        @JvmStatic
        fun forCallTelUrl(
            telCallerGranter: AlertDetailsFragmentViewModel.TelCallerGranter,
            uri: Uri
        ): AlertsEventResult {
            return Success(Type.CALL_TEL_URL, UriPayload(Optional.of(telCallerGranter), Optional.of(uri)))
        }

        /**
         * Private, so forSendResponse and forCallTelUrl are the only ways to create a result, and
         * its code is always SUCCESS.
         */
        private class Success(type: Type, payload: Payload) : AlertsEventResult(
            type,
            MessageEvent.ResultCode.SUCCESS,
            payload
        )
    }
}
