/*
 * A reducer that returns the previous tab layout state unchanged.
 */
package com.quabelor.xmobile.incidents.view.state

import com.quabelor.xmobile.mvi.model.MviPartialState

object IncidentTabLayoutPartialState : MviPartialState<IncidentTabLayoutState> {
    override fun reduce(previousState: IncidentTabLayoutState) = previousState
}
