/*
 * Immutable screen state: an optional prompt wrapped in EventState, whether setup is needed (true
 * by default), and returnResult.
 */
package com.quabelor.xmobile.authentication.devicesecurity.view.state

import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviState

data class DeviceSecurityAuthenticationState(
    val prompt: EventState<DeviceSecurityPromptState>? = null,
    val securitySetupNeeded: Boolean = true,
    val returnResult: Boolean = false
) : MviState
