/*
 * Incident list intents: load, filter, and reload with an optional afterDateTime string.
 */
package com.quabelor.xmobile.incidents.view.intent

import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class IncidentListIntent : MviIntent {

    object Load : IncidentListIntent()

    data class Reload(val afterDateTime: String? = null) : IncidentListIntent()

    object Filter : IncidentListIntent()
}
