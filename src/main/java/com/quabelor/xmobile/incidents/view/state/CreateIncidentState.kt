/*
 * Holds the whole screen state for creating an incident, replaced by the partial-state reducers.
 * Nullable fields mean not yet set, while severity, resolvers and resolversDisplayText always
 * carry a value.
 */
package com.quabelor.xmobile.incidents.view.state

import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.model.xm.incidents.XMIncidentSeverity
import com.quabelor.xmobile.mvi.model.MviState

data class CreateIncidentState(
    val lifecycle: CreateIncidentLifecycle,
    val newId: String? = null,
    val severities: List<XMIncidentSeverity>? = null,
    val severity: XMIncidentSeverity = XMIncidentSeverity.DEFAULT,
    val summary: String? = null,
    val resolvers: List<QuabeLorRecipient> = emptyList(),
    val resolversDisplayText: String = "",
    val description: String? = null,
    val error: Throwable? = null,
    val postTime: Long? = null
) : MviState
