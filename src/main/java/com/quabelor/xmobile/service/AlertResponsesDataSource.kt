package com.quabelor.xmobile.service

import com.google.common.base.Preconditions
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.model.Alert
import com.quabelor.xmobile.model.xm.XMEvent
import com.quabelor.xmobile.model.xm.XMPage
import com.quabelor.xmobile.model.xm.XMResponseOption
import com.quabelor.xmobile.service.retrofit.AlertsUtil
import com.quabelor.xmobile.sharedpreferences.model.Account
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.util.stream.Collectors

/**
 * Joins an alert with its event so that the event's response options match the alert's available
 * actions.
 */
open class AlertResponsesDataSource(private val alertsUtil: AlertsUtil, private val  eventsDataSource: EventsDataSource) {

    /*
     * Apply the text values in a string array to an array of XMResponseOption
     * Requirements:
     *  - the lengths of the arrays must agree (a null array counts as empty)
     * @param xmResponseOptions - array of responses for an Event
     * @param responseTexts - string text values to apply
     * @throws IllegalArgumentException - if array lengths are incompatible
     */
    @Throws(IllegalArgumentException::class)
    private fun applyResponseTexts(xmResponseOptions: List<XMResponseOption>?, responseTexts: List<String>?) {
        // A null list counts as zero, so null and empty are treated alike.
        val xmResponseOptionCount = xmResponseOptions?.size ?: 0
        val responseTextCount = responseTexts?.size ?: 0

        Preconditions.checkArgument(responseTextCount == xmResponseOptionCount)
        // Texts are applied by position. For example, texts [Ack, Escalate] overwrite the text of
        // options 0 and 1 and leave the rest of each option as it was.
        if (xmResponseOptionCount > 0 && responseTexts != null) {
            responseTexts.mapIndexed { index, stringResponseText ->
                    xmResponseOptions?.get(index)?.setText(stringResponseText)
            }
        }
    }

    // return a new list of responses given an array of text values
    private fun newResponseOptionsWithText(responseOptions: List<String>): List<XMResponseOption> {
        // Keeps the order of the texts. An empty list gives an empty list.
        return responseOptions.stream().map { s: String -> XMResponseOption(s, false, null) }.collect(Collectors.toList())
    }


    fun withResponseOptions(alert: Alert, event: XMEvent?): XMEvent {
        if (event != null) {
            // There are no response options for this alert, so none to synchronise
            if (alert.availableActions.isEmpty()) {
                // Replaces any existing options with an empty page, so options the event had are
                // dropped.
                event.responseOptions = XMPage()
            } else {
                // If the XEvent does not have responseOptions but the alert does then create an empty set to synch to below.
                if (event.responseOptions == null) {
                    event.responseOptions = XMPage()
                }

                // Update the event so that it agrees with the alert regarding response options (no matter the source of the difference)
                if (event.responseOptions?.data.isNullOrEmpty()) {

                    // Create a new array of responses with same attributes as alert response, but not selected
                    event.responseOptions?.data = newResponseOptionsWithText(alert.availableActions)

                } else {
                    // Not nulls, so should already be a valid alert & corresponding response list. Just try to synch texts
                    try {
                        // Existing options keep their selected state; only their texts change.
                        applyResponseTexts(event.responseOptions?.data, alert.availableActions)

                    } catch (e: IllegalArgumentException) {
                        XLog.logWarning(AlertResponsesDataSource::class.java.name, "Could not copy response options from Alert to XMResponse because lengths differ. This is odd, but not fatal.")
                    }
                }
            }
        } else {
            // No event: create a placeholder XMEvent carrying the alert's response options
            val fakeEvent = XMEvent()
            val eventXMPage = XMPage<XMResponseOption>()
            eventXMPage.data = newResponseOptionsWithText(alert.availableActions)
            fakeEvent.responseOptions = eventXMPage

            // Only the response options are set on the placeholder.
            return fakeEvent
        }

        return event
    }

    open fun getAlertResponses(alertId: Long, eventId: Long, account: Account): Single<Pair<Alert, XMEvent>> {

        val alert = alertsUtil.getAlertById2(alertId, account)
        // A failed or empty event fetch becomes an empty XMEvent, so only the alert request can
        // fail the result. More than one event item is an error.
        val event = eventsDataSource.getEvent2(eventId, account).onErrorReturnItem(XMEvent()).single(XMEvent())

        return Single
                .zip(alert, event, BiFunction { first: Alert, second: XMEvent? ->
                    Pair(first, second)
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(Function { (alert, event): Pair<Alert, XMEvent?> -> Pair(alert, this.withResponseOptions(alert, event))
                })

    }
}
