/*
 * Send tab layout state, whose tab list is empty by default.
 */
package com.quabelor.xmobile.feature.send.view.state

import com.quabelor.xmobile.feature.send.view.data.SendTab
import com.quabelor.xmobile.mvi.model.MviState

data class SendTabLayoutState(
    val tabs: List<SendTab> = emptyList(),
) : MviState
