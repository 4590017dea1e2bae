/*
 * Prompts the device security state can carry: authentication or security setup.
 */
package com.quabelor.xmobile.authentication.devicesecurity.view.state

sealed class DeviceSecurityPromptState {
    object PromptForAuthentication : DeviceSecurityPromptState()
    object PromptForSecuritySetup : DeviceSecurityPromptState()
}
