/*
 * A stateless singleton state for the incident tab layout.
 */
package com.quabelor.xmobile.incidents.view.state

import com.quabelor.xmobile.mvi.model.MviState

object IncidentTabLayoutState : MviState
