/*
 * Screen state: whether custom sounds are installed, plus the latest failure, if any.
 */
package com.quabelor.xmobile.settings.view.state

import com.quabelor.xmobile.mvi.model.MviState

data class NotificationPrefState(
    val isSoundInstalled: Boolean,
    val error: Throwable? = null
) : MviState
