/*
 * Holds the immutable screen state for one incident overview: the incident, its channels, its
 * resolvers and their display text, loading and error flags, and an exit flag. Screens build new
 * copies rather than changing one in place.
 */
package com.quabelor.xmobile.incidents.view.state

import com.quabelor.xmobile.incidents.view.model.IncidentOverviewViewModel
import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.model.xm.incidents.XMIncidentAsset
import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviState

/**
 * Only exit has no default, so every construction must pass it; whatChanged and messageEventState
 * pair a field with an optional error.
 */
data class IncidentOverviewState(
        val incident: XMIncident? = null,
        val channels: List<XMIncidentAsset> = emptyList(),
        val loading: Boolean = false,
        val error: Throwable? = null,
        val resolvers: List<QuabeLorRecipient> = emptyList(),
        val resolversDisplay: String = "",
        val whatChanged: IncidentOverviewViewModel.IncidentDetailField? = null,
        val exit: Boolean,
        val messageEventState: EventState<Pair<IncidentOverviewViewModel.IncidentDetailField?, Throwable?>>? = null,
) : MviState
