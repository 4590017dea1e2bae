/*
 * The only partial state for the send tab layout. Reducing Loading discards the previous state and
 * returns a new state holding just the given tabs.
 */
package com.quabelor.xmobile.feature.send.view.state

import com.quabelor.xmobile.feature.send.view.data.SendTab
import com.quabelor.xmobile.mvi.model.MviPartialState

sealed class SendTabLayoutPartialState : MviPartialState<SendTabLayoutState> {

    data class Loading(val tabs: List<SendTab>) : SendTabLayoutPartialState() {
        override fun reduce(previousState: SendTabLayoutState) =
            SendTabLayoutState(tabs = tabs)
    }
}
