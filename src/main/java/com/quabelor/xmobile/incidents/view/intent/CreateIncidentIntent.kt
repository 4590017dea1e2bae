/*
 * Lists the closed set of intents the create-incident flow can send: load, field updates, post and
 * spinner dismissal.
 */
package com.quabelor.xmobile.incidents.view.intent

import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.model.xm.incidents.XMIncidentSeverity
import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class CreateIncidentIntent : MviIntent {

    data class Load(val showLoading: Boolean = true) : CreateIncidentIntent()
    /**
     * Every field defaults to null, so an Update can be built with any subset of summary,
     * description, severity and resolvers.
     */
    data class Update(
        val summary: String? = null,
        val description: String? = null,
        val severity: XMIncidentSeverity? = null,
        val resolvers: List<QuabeLorRecipient>? = null
    ) : CreateIncidentIntent()
    /**
     * The post time travels as a Long supplied by the sender.
     */
    data class Post(val postTime: Long) : CreateIncidentIntent()

    object SpinnerDismissed : CreateIncidentIntent()
}
