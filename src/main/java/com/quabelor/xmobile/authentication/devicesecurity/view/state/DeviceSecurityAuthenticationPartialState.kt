/*
 * Each partial state builds a fresh DeviceSecurityAuthenticationState and ignores previousState,
 * so any field it does not pass takes the constructor default. Loaded carries the two Load
 * results, while the two objects each wrap a single prompt in an EventState.
 */
package com.quabelor.xmobile.authentication.devicesecurity.view.state

import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviPartialState

sealed class DeviceSecurityAuthenticationPartialState: MviPartialState<DeviceSecurityAuthenticationState> {
    data class Loaded(private val promptForAuthentication: Boolean, private val securitySetupNeeded: Boolean): DeviceSecurityAuthenticationPartialState() {
        override fun reduce(previousState: DeviceSecurityAuthenticationState): DeviceSecurityAuthenticationState {
            val promptState = if(promptForAuthentication) {
                EventState(DeviceSecurityPromptState.PromptForAuthentication)
            } else {
                // With no prompt, the new state carries no pending event.
                null
            }

            return DeviceSecurityAuthenticationState(promptState, securitySetupNeeded)
        }
    }

    object SetupDeviceSecurity: DeviceSecurityAuthenticationPartialState() {
        override fun reduce(previousState: DeviceSecurityAuthenticationState): DeviceSecurityAuthenticationState {
            // securitySetupNeeded falls back to its default of true and returnResult to false, as
            // in Authenticate below.
            return DeviceSecurityAuthenticationState(EventState(DeviceSecurityPromptState.PromptForSecuritySetup))
        }
    }

    object Authenticate: DeviceSecurityAuthenticationPartialState() {
        override fun reduce(previousState: DeviceSecurityAuthenticationState): DeviceSecurityAuthenticationState {
            return DeviceSecurityAuthenticationState(EventState(DeviceSecurityPromptState.PromptForAuthentication))
        }
    }

}
