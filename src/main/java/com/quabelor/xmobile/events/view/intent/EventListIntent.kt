/*
 * Closed set of actions for the event list: load, refresh, or switch between own events and all
 * events.
 */
package com.quabelor.xmobile.events.view.intent

import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class EventListIntent : MviIntent {
    object Load : EventListIntent()
    object Refresh : EventListIntent()
    object SwitchToMyEvents : EventListIntent()
    object SwitchToAllEvents : EventListIntent()
}
